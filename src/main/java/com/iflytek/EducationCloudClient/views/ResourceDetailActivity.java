/*
 * Shows one resource's details, its paged comment list and its actions: favourite, rate, comment,
 * download and preview. Every server call goes through httpGet. httpGet re-posts the response on
 * the EventBus as a ResourceEvents carrying a success or failure code, and onEventMainThread
 * dispatches on that code on the UI thread to update views and state. Most actions do nothing
 * until the detail response fills mResourceInfo and fileName. Downloads run on a worker thread
 * that streams into the Download folder on external storage and reports progress through mHandler.
 * The volatile ondown flag lets the UI stop that loop.
 */
package com.iflytek.EducationCloudClient.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.ResourceCommentAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.ResourceEvents;
import com.iflytek.EducationCloudClient.models.ResCommentModel;
import com.iflytek.EducationCloudClient.models.ResourceInfo;
import com.iflytek.EducationCloudClient.utilities.ResourceJsonUtil;
import com.iflytek.EducationCloudClient.utilities.SetListViewHeight;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.scansdcard.CardType;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ResourceDetailActivity
 * @Description: 资源详情
 * 
 */
public class ResourceDetailActivity extends BaseActivity {
	/**
	 * 应用程序管理器
	 */
	private EduApplication app;
	/** 资源图标 */
	private ImageView ico;
	/** 资源预览 */
	private ImageView view_img;
	/** 资源名称 */
	private TextView title;
	/** 资源大小 */
	private TextView size;
	/** 资源描述 */
	private TextView description;
	/** 资源格式 */
	private TextView format;
	/** 资源信息 */
	private ResourceInfo mResourceInfo;
	/** 返回操作 按钮 */
	private TextView top_button_left;
	/** 资源评分 */
	private RatingBar ratting;
	/** 评论数 */
	private TextView res_comment;

	/** 网络连接管理器 */
	private ConnectivityManager conMan;
	/** 下载对话框 */
	private Dialog downloadDialog;
	/** 下载进度条 */
	private ProgressBar drd_pb_downloadProgress;
	/** 下载进度提示 */
	private TextView drd_tv_progressData;
	/** 评分对话框 */
	private Dialog evaluateDialog;
	/** 是否继续下载的标志 */
	private volatile boolean ondown = false;
	/** 全屏显示视图布局 */
	private FrameLayout frameLayout = null;
	/** 全屏布局相关变量定义 */
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	private WebChromeClient chromeClient = null;
	/** 资源标识 */
	private String resId = "";
	/** 评论列表 */
	private List<ResCommentModel> commentList = new ArrayList<ResCommentModel>();
	/** 评论数据适配器 */
	private ResourceCommentAdapter resourceCommentAdapter;
	/** 评论列表 */
	private ListView rdv_lv_commentList;
	/** 评论加载页数 */
	private int commentPage = 1;
	/** 评论加载每页加载条数 */
	private int commentLimit = 10;
	/** 网络访问 */
	private AsyncHttpClient client;
	/** 下载文件的命名 */
	private String fileName = "";
	/** 主面板 滚动面板 */
	private PullToRefreshScrollView rdv_scroll;
	/** 底部操作栏 */
	private LinearLayout bottom_operate;
	/** 回复栏 */
	private LinearLayout bottom_comment;
	/** 回复输入框 */
	private EditText bottom_edit_comment;
	/** 回复按钮 */
	private Button bottom_send_comment;
	/** 评论是否显示 */
	private boolean inputIsShow = false;
	/** 正在下载Progress */
	private ProgressDialog pBar;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application object supplies the shared HTTP client and the logged-in user's login
		// name, which every request uses.
		app = (EduApplication) getApplicationContext();
		// Keeps the screen on while this page, including any running download, is in front.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		client = app.getClient();
		// init must run before any request is sent, because the response branches write to the
		// views and the comment adapter that it creates.
		init();
		resId = getIntent().getStringExtra("resId");
		// Registering before the two requests ensures their result events reach onEventMainThread;
		// onDestroy undoes this.
		EventBus.getDefault().register(this);
		RequestParams params = new RequestParams();
		params.put("resId", resId);
		params.put("loginName", app.getUserInfo().getLogin());
		// Detail request: its success fills mResourceInfo and fileName, and its failure closes the
		// page.
		httpGet(params, "http://www.edu-resource.example/search/index.php?m=Search&c=ResourceApi&a=preview", EventsConfig.GET_RESOURCE_DETAIL_SUCCESS, EventsConfig.GET_RESOURCE_DETAIL_FAILURE);
		RequestParams p = new RequestParams();
		p.put("rid", resId);
		p.put("p", commentPage);
		p.put("ps", commentLimit);
		// First comment page, requested alongside the detail; commentPage is still 1 here and only
		// advances when the reply holds comments.
		httpGet(p, "http://www.edu-resource.example/search/index.php?m=Search&c=ResourceApi&a=getComment", EventsConfig.GET_RESOURCE_COMMENT_SUCCESS, EventsConfig.GET_RESOURCE_COMMENT_FAILURE);
	}

	public final void init() {
		setContentView(R.layout.resource_detail_view);
		ico = (ImageView) this.findViewById(R.id.ico);
		view_img = (ImageView) this.findViewById(R.id.view_img);
		view_img.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// A tap before the detail arrives finds mResourceInfo null and only shows a toast.
				if(mResourceInfo!=null){
					// 跳转资源预览界面
					intentResPreviewView();
				}else{
					ToastUtil.showNoticeToast(ResourceDetailActivity.this, "该资源无法预览");
				}
				
			}
		});
		title = (TextView) this.findViewById(R.id.title);
		size = (TextView) this.findViewById(R.id.size);
		description = (TextView) this.findViewById(R.id.description);
		// 是滚动面板 PullToRefreshScrollView
		rdv_scroll = (PullToRefreshScrollView) this.findViewById(R.id.rdv_scroll);
		ratting = (RatingBar) this.findViewById(R.id.ratting);
		format = (TextView) this.findViewById(R.id.format);
		res_comment = (TextView) this.findViewById(R.id.res_comment);
		frameLayout= (FrameLayout) this.findViewById(R.id.framelayout);
		top_button_left = (TextView) findViewById(R.id.top_button_left);
		top_button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 初始化评论
		rdv_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Pulling up at the end of the scroll view fetches the page held in commentPage; the LOAD
		// codes make the result append to the list instead of replacing it.
		rdv_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				RequestParams params = new RequestParams();
				params.put("rid", resId);
				params.put("p", commentPage);
				params.put("ps", commentLimit);
				httpGet(params, "http://www.edu-resource.example/search/index.php?m=Search&c=ResourceApi&a=getComment", EventsConfig.LOAD_RESOURCE_COMMENT_SUCCESS, EventsConfig.LOAD_RESOURCE_COMMENT_FAILURE);
			}
		});
		rdv_lv_commentList = (ListView) this.findViewById(R.id.rdv_lv_commentList);
		// commentList is passed here once and afterwards is only cleared and refilled, never
		// reassigned, before each notifyDataSetChanged.
		resourceCommentAdapter = new ResourceCommentAdapter(this, commentList);
		rdv_lv_commentList.setAdapter(resourceCommentAdapter);
		// 初始化下载提示框
		initDownloadDialog();

		// The root folder is made first because mkdir creates only the last path element, so the
		// Download folder beneath it could not be made otherwise.
		File rootFile = new File(Environment.getExternalStorageDirectory(), "/CloudClient/");
		if (!rootFile.exists()) {
			if (!rootFile.isDirectory()) {
				rootFile.mkdir();
			}
		}
		File downloadDir = new File(Environment.getExternalStorageDirectory(), "/CloudClient/Download/");
		if (!downloadDir.exists()) {
			if (!downloadDir.isDirectory()) {
				downloadDir.mkdir();
			}
		}
		bottom_operate = (LinearLayout) findViewById(R.id.bottom_operate);
		bottom_comment = (LinearLayout) findViewById(R.id.bottom_comment);
		bottom_edit_comment = (EditText) findViewById(R.id.bottom_edit_comment);
		bottom_send_comment = (Button) findViewById(R.id.bottom_send_comment);
		bottom_send_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a fully empty entry is rejected, so text made only of spaces is still sent.
				String commentContent = bottom_edit_comment.getText().toString() + "";
				if ("".equals(commentContent)) {
					ToastUtil.showNoticeToast(ResourceDetailActivity.this, "请输入评论内容");
				} else {
					DialogUtil.showLoadingDialog(ResourceDetailActivity.this, "正在提交评论");
					RequestParams params = new RequestParams();
					params.put("loginName", app.getUserInfo().getLogin());
					params.put("rid", resId);
					params.put("content", commentContent);
					// The comment travels as a GET query parameter; on success the handler hides
					// the input bar and reloads page one.
					httpGet(params, "http://www.edu-resource.example/search/index.php?m=Search&c=ResourceApi&a=comment", EventsConfig.COMMENT_RESOURCES_SUCCESS, EventsConfig.COMMENT_RESOURCES_FAILURE);

				}
			}
		});
	}

	/**
	 * Sends a GET and turns the outcome into a ResourceEvents. Success carries the success code
	 * and the body decoded with the platform default charset; failure carries the failure code
	 * with no payload. Callers pick the codes, and that decides how onEventMainThread treats the
	 * same URL, as with the first comment page versus later pages.
	 */
	private void httpGet(RequestParams params, String url, final int success, final int failure) {
		client.get(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				EventBus.getDefault().post(new ResourceEvents(success, json));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				EventBus.getDefault().post(new ResourceEvents(failure, null));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops late responses from touching this finished activity's views.
		EventBus.getDefault().unregister(this);
		// 离开页面时停止正在进行的下载
		ondown = false;
		// Clearing ondown makes a running download loop stop after its current read; the dialog is
		// dismissed so it is not left attached to the closing window.
		downloadDialog.dismiss();
	}

	public final void leftClick(View v) {
		finish();
	}

	/**
	 * 通用点击事件
	 */
	public void buttonClick(View v) {
		// Every branch first needs mResourceInfo, so taps before the detail arrives do nothing.
		switch (v.getId()) {
			case R.id.lk_collect:
				if(mResourceInfo!=null){
					// Only an uncollected resource hits the server; the success branch marks it
					// collected whatever the status says, so a second tap shows the toast locally.
					if (!mResourceInfo.isCollect()) {
						RequestParams params = new RequestParams();
						params.put("resId", mResourceInfo.getResId());
						params.put("loginName", app.getUserInfo().getLogin());
						httpGet(params, "http://www.edu-resource.example/search/index.php?m=Search&c=ResourceApi&a=collect", EventsConfig.COLLECT_RESOURCES_SUCCESS, EventsConfig.COLLECT_RESOURCES_FAILURE);
					} else {
						ToastUtil.showNoticeToast(this, "该资源已收藏");
					}
				}
			break;
			case R.id.lk_download:
				// A complete local copy is opened at once. Otherwise a new download starts,
				// including when testIsDown has just deleted a shorter copy.
				if(mResourceInfo!=null && testIsDown(fileName)){
					alert();
				}else{
					// 下载资源
					if(mResourceInfo!=null){
						startDownload();
					}
				}
			break;
			case R.id.lk_pencil:
				if(mResourceInfo!=null){
					if (!mResourceInfo.isEvaluate()) {
						// The rating dialog is built once and reused, so its listeners are set
						// only on first use.
						if (evaluateDialog == null) {
							evaluateDialog = new Dialog(this, R.style.TANCStyle);
							evaluateDialog.setContentView(R.layout.dialog_resource_evaluate);
							evaluateDialog.setCanceledOnTouchOutside(true);
							evaluateDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									RatingBar ratting = (RatingBar) evaluateDialog.findViewById(R.id.star_ratting);
									evaluateDialog.cancel();
									RequestParams params = new RequestParams();
									params.put("resId", mResourceInfo.getResId());
									params.put("loginName", app.getUserInfo().getLogin());
									// The rating is sent as text; for example, 3.5 stars becomes
									// "3.5".
									params.put("score", ratting.getRating() + "");
									httpGet(params, "http://www.edu-resource.example/search/index.php?m=Search&c=ResourceApi&a=addScore", EventsConfig.RATING_RESOURCES_SUCCESS, EventsConfig.RATING_RESOURCES_FAILURE);
									DialogUtil.showLoadingDialog(ResourceDetailActivity.this, "正在提交评分");
								}
							});
							evaluateDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									evaluateDialog.dismiss();
								}
							});
						}
						evaluateDialog.show();
					} else {
						ToastUtil.showNoticeToast(this, "已评分该资源");
					}
				}
			break;
			case R.id.lk_comment:
				if(mResourceInfo!=null){
					// 评论
					bottom_operate.setVisibility(View.GONE);
					// Swaps the action bar for the comment bar; inputIsShow records this so Back
					// can swap them back.
					bottom_comment.setVisibility(View.VISIBLE);
					inputIsShow = true;
					setKeyboardFocus(bottom_edit_comment);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// While the comment bar is open, Back only restores the action bar and consumes
				// the key instead of closing the page.
				if (inputIsShow) {
					bottom_operate.setVisibility(View.VISIBLE);
					bottom_comment.setVisibility(View.GONE);
					inputIsShow = false;
					flag = true;
				} else {
					flag = super.onKeyDown(keyCode, event);
				}
			break;
			default:
				flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 重写onConfigurationChanged方法，监听当前应用Activity配置信息（横屏、竖屏）
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** 初始化下载提示框 */
	private void initDownloadDialog() {
		// Built once in init and reused for every download; the progress views are looked up here
		// so mHandler can update them.
		downloadDialog = new Dialog(this, R.style.TANCStyle);
		downloadDialog.setContentView(R.layout.dialog_resource_download);
		downloadDialog.setCanceledOnTouchOutside(true);
		downloadDialog.findViewById(R.id.drd_btn_cancelDownload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing ondown makes the worker stop at its next check; the short result then
				// reaches the what 2 branch, which removes the partial file.
				downloadDialog.cancel();
				ondown = false;
			}
		});
		// With the dialog not cancelable, Back leaves it open, so the cancel button is the way to
		// stop a download.
		downloadDialog.setCancelable(false);
		drd_pb_downloadProgress = (ProgressBar) downloadDialog.findViewById(R.id.drd_pb_downloadProgress);
		drd_tv_progressData = (TextView) downloadDialog.findViewById(R.id.drd_tv_progressData);
	}

	private void startDownload() {
		downloadDialog.show();
		// 在连接建立之前置位，连接期间点取消也能停止下载
		ondown = true;
		// Network and file work runs off the UI thread; results come back only as mHandler
		// messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadFile();
			}
		}).start();
	}

	/** 开始下载 */
	public void downloadFile() {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// The name is built from server data, so it must resolve inside the Download folder; a
			// failing check lands in the IOException branch and reports what 3.
			if (!isInDownloadDir(fileName)) {
				throw new IOException("invalid file name: " + fileName);
			}
			// mResourceInfo is read on this worker thread; it was set on the UI thread before any
			// download could be started.
			URL myURL = new URL(mResourceInfo.getResUrl());
			URLConnection conn = myURL.openConnection();
			conn.connect();
			is = conn.getInputStream();
			// 通过http的header信息获取的文件长度
			int fileSize = conn.getContentLength();
			// When Content-Length is unknown (-1) or zero, the size from the detail record is used
			// instead.
			if(fileSize<=0){
				fileSize = (int) mResourceInfo.getResLength();
			}
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			// Built by the same concatenation that isInDownloadDir checks and that alert reopens.
			String filePath = Environment.getExternalStorageDirectory() + "/CloudClient/Download/" + fileName;
			fos = new FileOutputStream(filePath);
			// A 1 KB buffer; every chunk written posts a what 0 message, so a 2 MB file sends at
			// least 2048 progress messages.
			byte buf[] = new byte[1024];
			int downLoadFileSize = 0;
			// 开始下载
			while (true) {
				int numread = is.read(buf);
				// The flag is checked only after a read returns, so a cancel takes effect at the
				// next chunk boundary and the chunk just read is not written.
				if (numread == -1 || !ondown) {
					break;
				}
				fos.write(buf, 0, numread);
				downLoadFileSize = downLoadFileSize + numread;
				// Progress goes through mHandler because views may only be touched on the UI
				// thread.
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.arg1 = fileSize;
				msg.arg2 = downLoadFileSize;
				mHandler.sendMessage(msg);
			}
			// 检测下载的大小
			if (downLoadFileSize >= fileSize) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = fileSize;
				msg.obj = filePath;
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.arg1 = fileSize;
				msg.obj = filePath;
				mHandler.sendMessage(msg);
			}
		} catch (MalformedURLException e) {
			// Every exception, including a bad URL or a null stream, ends as what 3, which only
			// toasts and resets the dialog.
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (IOException e) {
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (Exception e) {
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);
		} finally {
			// Both streams are closed on every path, including cancel and failure.
			try {
				if (fos != null) fos.close();
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提示设置文件打开方式
	 */
	public void alert() {
		String mimeType = SDCardOperateUtil.getMIMEType(fileName);
		if ("*/*".equals(mimeType)) {
			Toast.makeText(ResourceDetailActivity.this, "没有找到合适的工具打开文件，请至\nCloudClient/Download/下自行查看", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The file goes to other apps through a file URI built from the same path the download
			// wrote.
			intent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/CloudClient/Download/" + fileName), SDCardOperateUtil.getMIMEType(fileName));
			try {
				// startActivity throws when no app handles the type; the same toast as in the
				// unknown-type case is then shown.
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(ResourceDetailActivity.this, "没有找到合适的工具打开文件，请至\nCloudClient/Download/下自行查看", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * 根据文件名判断本地时候有此文件
	 */
	public boolean testIsDown(String filename) {
		// Creates the folders as init does, so they exist even when this runs first.
		File rootFile = new File(Environment.getExternalStorageDirectory(), "/CloudClient");
		if (!rootFile.exists()) {
			if (!rootFile.isDirectory()) {
				rootFile.mkdir();
			}
		}
		File downloadDir = new File(Environment.getExternalStorageDirectory(), "/CloudClient/Download");
		if (!downloadDir.exists()) {
			if (!downloadDir.isDirectory()) {
				downloadDir.mkdir();
			}
		}
		// A name that resolves outside the Download folder counts as not downloaded.
		if (!isInDownloadDir(filename)) {
			return false;
		}
		String path = Environment.getExternalStorageDirectory() + "/CloudClient/Download/" + filename;
		File file = new File(path);
		if (file.exists()) {
			// A local file counts as complete when it is at least the server size. A shorter one,
			// such as an interrupted download, is deleted so the next download starts clean. This
			// needs mResourceInfo to be non-null, which buttonClick checks first.
			if(file.length()>=mResourceInfo.getResLength()){
				return true;
			}else{
				file.delete();
			}
		} 
		return false;
	}

	/** 判断文件是否位于下载目录内 */
	private boolean isInDownloadDir(String name) {
		try {
			// Both paths are canonicalised so that .. segments and symbolic links are resolved
			// before the comparison.
			File dir = new File(Environment.getExternalStorageDirectory(), "/CloudClient/Download/").getCanonicalFile();
			File file = new File(dir, name).getCanonicalFile();
			// The trailing separator demands a real child. "lesson.ppt" gives
			// .../Download/lesson.ppt and passes, while "../x.ppt" resolves to
			// .../CloudClient/x.ppt and fails, as does a sibling folder such as Download2.
			return file.getPath().startsWith(dir.getPath() + File.separator);
		} catch (IOException e) {
			// Any failure to resolve a path is treated as outside.
			return false;
		}
	}

	/** 模拟点击输入框以弹出软键盘 */
	private static void setKeyboardFocus(final EditText primaryTextField) {
		// The 100 ms delay lets the comment bar become visible first; a synthetic down and up at
		// (0,0) then act as a tap that focuses the field and raises the keyboard.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, 100);
	}

	/**
	 * Created on the UI thread, so messages from the download worker are handled on that thread.
	 * what 0 reports progress, 1 completion, 2 a short or cancelled download and 3 an exception.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 文件大小获得 单位b
			int fileSize = msg.arg1;
			// arg1 carries the expected size on every message, so the bar's maximum is reset each
			// time; what 3 messages never set it, so it is 0.
			drd_pb_downloadProgress.setMax(fileSize);
			switch (msg.what) {
				case 0:
					// 更新下载进度
					int downLoadFileSize = msg.arg2;
					drd_pb_downloadProgress.setProgress(downLoadFileSize);
					// Computed in double so that downloaded times 100 cannot overflow an int;
					// 51200 of 204800 bytes gives 25. It is capped at 100 because the fallback
					// size from the detail record can be smaller than the real stream.
					int percent = (int) (downLoadFileSize * 100.0 / fileSize);
					if (percent > 100)
						percent = 100;
					drd_tv_progressData.setText("正在下载中(" + percent + "%)......");
				break;
				case 1:
					// The progress views are reset so the reused dialog starts at 0% next time,
					// and then the file is opened.
					downloadDialog.dismiss();
					drd_pb_downloadProgress.setProgress(0);
					drd_tv_progressData.setText("正在下载中(0%)......");
					alert();
				break;
				case 2:
					ToastUtil.showNoticeToast(ResourceDetailActivity.this, "下载失败");
					downloadDialog.dismiss();
					String filePath = Environment.getExternalStorageDirectory() + "/CloudClient/Download/" + fileName;
					File file = new File(filePath);
					// The path check keeps the delete from acting on a name that resolves outside
					// the Download folder.
					if (isInDownloadDir(fileName) && file.exists()) {
						file.delete();
					}
					drd_pb_downloadProgress.setProgress(0);
					drd_tv_progressData.setText("正在下载中(0%)......");
				break;
				case 3:
					ToastUtil.showNoticeToast(ResourceDetailActivity.this, "下载失败");
					downloadDialog.dismiss();
					drd_pb_downloadProgress.setProgress(0);
					drd_tv_progressData.setText("正在下载中(0%)......");
				break;

			}
			super.handleMessage(msg);
		}
	};

	public void onEventAsync(BaseEvents event) throws IOException {
		switch (event.getType()) {

		}
	}

	/**
	 * Runs on the UI thread for every ResourceEvents; the event type picks the branch, and codes
	 * with no case here are ignored.
	 */
	public void onEventMainThread(ResourceEvents event) {
		final int type = event.getType();
		switch (type) {
			case EventsConfig.GET_RESOURCE_COMMENT_SUCCESS:
				String json = (String) event.getObject();
				List<ResCommentModel> list = ResourceJsonUtil.getResCommentList(json);
				// A first-page result replaces the list, which is how the reload after posting a
				// comment avoids duplicates; the count label comes from the first comment's total.
				commentList.clear();
				if (list.size() > 0) {
					res_comment.setText("评论（" + list.get(0).getCommentCount() + "）");
					// The page number moves on only when the page held comments, so the next pull
					// asks for the following page; an empty first page leaves it at 1.
					commentPage++;
				}
				commentList.addAll(list);
				resourceCommentAdapter.notifyDataSetChanged();
				SetListViewHeight.setListViewHeightBasedOnChildren(rdv_lv_commentList);
			break;
			case EventsConfig.LOAD_RESOURCE_COMMENT_SUCCESS:
				rdv_scroll.onRefreshComplete();
				json = (String) event.getObject();
				list = ResourceJsonUtil.getResCommentList(json);
				// An empty page means no more comments; commentPage stays where it is, so a later
				// pull asks for the same page again.
				if (list.size() > 0) {
					commentPage++;
					commentList.addAll(list);
					resourceCommentAdapter.notifyDataSetChanged();
					SetListViewHeight.setListViewHeightBasedOnChildren(rdv_lv_commentList);
				} else {
					ToastUtil.showNoticeToast(ResourceDetailActivity.this, "已加载全部评论");
				}
			break;
			case EventsConfig.LOAD_RESOURCE_COMMENT_FAILURE:
				rdv_scroll.onRefreshComplete();
			break;
			case EventsConfig.GET_RESOURCE_DETAIL_SUCCESS:
				json = (String) event.getObject();
				// A null result is handled like a failed request and closes the page.
				mResourceInfo = ResourceJsonUtil.getResourceInfo(json);
				if(mResourceInfo!=null){
					SDCardOperateUtil.setResTypeIcon(mResourceInfo.getExtension(), ico);
					title.setText(mResourceInfo.getResName());
					size.setText(mResourceInfo.getResSize());
					description.setText(mResourceInfo.getResDescription());
					format.setText(mResourceInfo.getExtension());
					// The score is scaled to the rating bar by dividing by 20, so a score of 70
					// shows 3.5 stars.
					ratting.setRating(mResourceInfo.getScoreCount() / 20.0F);
					// The download name is the resource name, a dot and the extension, so notes
					// and pdf give notes.pdf; isInDownloadDir rejects it if it leaves the folder.
					fileName = mResourceInfo.getResName() + "." + mResourceInfo.getExtension();
					
					ImageLoader.getInstance().displayImage(mResourceInfo.getThumbUrl(), view_img);
					
				}else{
					ToastUtil.showNoticeToast(this,"该资源正在审核");
					finish();
				}
			break;
			case EventsConfig.GET_RESOURCE_DETAIL_FAILURE:
				ToastUtil.showNoticeToast(this,"该资源正在审核");
				finish();
				break;
			case EventsConfig.COLLECT_RESOURCES_SUCCESS:
				json = (String) event.getObject();
				boolean status = false;
				try {
					// A missing or unparsable status stays false, which shows the
					// already-collected toast.
					status = new JSONObject(json).getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (status) {
					ToastUtil.showNoticeToast(ResourceDetailActivity.this, "收藏成功");
				}else{
					ToastUtil.showNoticeToast(ResourceDetailActivity.this, "该资源已收藏");
				}
				mResourceInfo.setCollect(true);
			break;
			case EventsConfig.COMMENT_RESOURCES_SUCCESS:
				DialogUtil.cancleLoadingDialog(this);
				bottom_operate.setVisibility(View.VISIBLE);
				bottom_comment.setVisibility(View.GONE);
				inputIsShow = false;
				ToastUtil.showNoticeToast(this, "评论成功");
				// The count label is bumped locally, then page one is fetched again and replaces
				// the list so the new comment appears.
				mResourceInfo.setCommentCount(mResourceInfo.getCommentCount() + 1);
				res_comment.setText("评论（" + mResourceInfo.getCommentCount() + "）");
				RequestParams p = new RequestParams();
				// Resetting to 1 makes the reload start over; its GET_ success code clears the
				// list before adding.
				commentPage = 1;
				p.put("rid", resId);
				p.put("p", commentPage);
				p.put("ps", commentLimit);
				httpGet(p, "http://www.edu-resource.example/search/index.php?m=Search&c=ResourceApi&a=getComment", EventsConfig.GET_RESOURCE_COMMENT_SUCCESS, EventsConfig.GET_RESOURCE_COMMENT_FAILURE);
				bottom_edit_comment.setText("");
			break;
			case EventsConfig.COMMENT_RESOURCES_FAILURE:
				DialogUtil.cancleLoadingDialog(this);
				ToastUtil.showNoticeToast(this, "评论失败");
			break;
			case EventsConfig.RATING_RESOURCES_SUCCESS:
				DialogUtil.cancleLoadingDialog(this);
				ToastUtil.showNoticeToast(this, "评分成功");
				// Marks the resource as rated so a second tap on the pencil shows a toast without
				// a request.
				mResourceInfo.setEvaluate(true);
			break;
			case EventsConfig.RATING_RESOURCES_FAILURE:
				DialogUtil.cancleLoadingDialog(this);
				ToastUtil.showNoticeToast(this, "评分失败");
			break;
		}
	}

	/** 判断是否安装flash */
	private boolean isInstallFlash() {
		int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		boolean open = false;
		// KitKat and later are refused outright; below that, preview needs the plugin check to
		// pass. Each refusal shows its own toast and returns false.
		if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
			ToastUtil.showNoticeToast(this,"暂不支持该版本预览资源");
		} else if (!SDCardOperateUtil.onCheckFlashInstall(this)) {
			ToastUtil.showNoticeToast(this,"ADOBE FLASH PLAYER插件未安装");
		} else {
			open = true;
		}
		return open;
	}

	/** 跳转资源预览界面 */
	private void intentResPreviewView() {
		// Picks a viewer by the file type of the extension. Images open in-app, audio and video go
		// to any app that handles ACTION_VIEW, and everything else goes to the Flash view.
		if ("img".equals(CardType.getFileType(mResourceInfo.getExtension()))) {
			//判断路径是否存在
			if(mResourceInfo.getPreviewUrl() != null && !"null".equals(mResourceInfo.getPreviewUrl())
					&& !"".equals(mResourceInfo.getPreviewUrl())){
				// A preview URL counts as present only when it is not null, not empty and not the
				// literal text "null".
				Intent intent = new Intent(ResourceDetailActivity.this, ShowPictureActivity.class);
				intent.putExtra("path", mResourceInfo.getPreviewUrl());
				startActivity(intent);
			}else{
				// An image with no preview URL falls back to the full resource URL.
				Intent intent = new Intent(ResourceDetailActivity.this, ShowPictureActivity.class);
				intent.putExtra("path", mResourceInfo.getResUrl());
				startActivity(intent);
			}
		}  else if ("audio".equals(SDCardOperateUtil.getFileType(mResourceInfo.getExtension()))) {
			//判断路径是否存在
			if(mResourceInfo.getPreviewUrl() != null && !"".equals(mResourceInfo.getPreviewUrl()) 
					&& !"null".equals(mResourceInfo.getPreviewUrl())){
				String result = mResourceInfo.getPreviewUrl();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(result);
				// The MIME type comes from the preview URL, not from the resource extension.
				intent.setDataAndType(uri,SDCardOperateUtil.getMIMEType(mResourceInfo.getPreviewUrl()));
				startActivity(intent);
			}else{
				ToastUtil.showNoticeToast(this,"该资源无法预览");
			}
		} else if ("video".equals(SDCardOperateUtil.getFileType(mResourceInfo.getExtension()))) {
			//判断路径是否存在
			if(mResourceInfo.getPreviewUrl() != null && !"".equals(mResourceInfo.getPreviewUrl()) 
					&& !"null".equals(mResourceInfo.getPreviewUrl())){
				String result = mResourceInfo.getPreviewUrl();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(result);
				intent.setDataAndType(uri,SDCardOperateUtil.getMIMEType(mResourceInfo.getPreviewUrl()));
				startActivity(intent);
			}else{
				ToastUtil.showNoticeToast(this,"该资源无法预览");
			}
		} else {
			boolean open = isInstallFlash();
			if (open) {
				//判断路径是否存在
				if(mResourceInfo.getPreviewUrl() != null && !"null".equals(mResourceInfo.getPreviewUrl())
						&& !"".equals(mResourceInfo.getPreviewUrl())){
						Intent intent = new Intent(ResourceDetailActivity.this, FlashPlayerView.class);
						// Only the resource id is passed; no URL is handed to FlashPlayerView
						// here.
						intent.putExtra("resId", mResourceInfo.getResId());
						startActivity(intent);
				}else{
					ToastUtil.showNoticeToast(this,"该资源无法预览");
				}
			}
		}
	}

}
