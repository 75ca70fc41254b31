/*
 * Shows a grid of recommended apps fetched as a JSON list, and lets the user either launch an
 * installed app or download and install its APK. getAppInfo fills the shared list and posts an
 * EventBus event, and onEventMainThread then refreshes the adapter. A grid click starts a myThread
 * download, which reports progress to mHandler through numbered Message codes; the handler updates
 * the clicked item's text and bar and calls alert on completion. The volatile ondown field is the
 * single download slot: set on the UI thread when a download starts, polled by the worker every
 * chunk, and reset to -1 to cancel or finish.
 */
package com.iflytek.EducationCloudClient.fragments;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.AppAdapter;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.models.AppInfoModel;
import com.iflytek.EducationCloudClient.views.RegulationStatView;
import com.iflytek.EducationCloudClient.views.TeachingNotificationView;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationFragment1 extends Fragment {
	
	private static String TAG = "ApplicationFragment";
	private View fragmentview;
	private AppAdapter appAdapter;
	private Context context;
	/**
	 * Backing list shared with AppAdapter by reference, so it is refilled in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<AppInfoModel> appinfolist = new ArrayList<AppInfoModel>();
	private MyGridView grid;
	private volatile int ondown = -1;// 当前下载的item位置，取值为－1时不在下载
	private ProgressBar app_bar;
	private TextView app_text;
	private String url = "";
	private String fileName = "";
	private AsyncHttpClient client;
	private EduApplication app;
	private ConnectivityManager conMan;
	private TextView grid_hint;
	/**
	 * Bar maximum, taken from arg1 of every handler message.
	 */
	private int max;
	/**
	 * Bytes downloaded so far; the handler accumulates it when the size is known and the worker
	 * thread does when it is not, hence volatile.
	 */
	private volatile int nowSize;
	/**
	 * Item caption saved before a download so the unknown-size completion path can restore it
	 * after showing progress text.
	 */
	private String itemtitle;
	private ImageView fragment_app_jgtj,fragment_app_jybg;
	private RelativeLayout fa_rl_top;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentview = inflater.inflate(R.layout.fragment_application,
				container, false);
		// init must run before getAppInfo, because the response callback notifies appAdapter,
		// which init creates.
		context = inflater.getContext();
		app = (EduApplication) context.getApplicationContext();
		// Paired with the unregister in onDestroyView, so list-refresh events reach this fragment
		// only while its view exists.
		EventBus.getDefault().register(this);//注册事件总线
		init(fragmentview);//初始化界面
		client = app.getClient();
		conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		getAppInfo();
		
		//根据用户角色判断分析按钮的显示与隐藏
		if(app.getUserInfo()!=null){
			// The top analysis bar is shown only for this one role string; if no user info is
			// loaded its visibility stays as the layout defines it.
			if("教研员".equals(app.getUserInfo().getRole())){
				//分析按钮
				fa_rl_top.setVisibility(View.VISIBLE);
			}else{
				fa_rl_top.setVisibility(View.GONE);
			}
		}
        
		
		return fragmentview;
	}
    
	/**
	 * 初始化界面
	 * @param fragment
	 */
	public void init(View fragment){
		grid = (MyGridView) fragment.findViewById(R.id.grid);
		// The adapter holds appinfolist itself, so later clear and add calls show up once
		// notifyDataSetChanged runs.
		appAdapter = new AppAdapter(context, appinfolist);
		grid.setAdapter(appAdapter);
		grid.setOnItemClickListener(gridItemClickListener);
		fragment_app_jgtj = (ImageView) fragment.findViewById(R.id.fragment_app_jgtj);
		fragment_app_jgtj.setOnClickListener(buttonClick);
		fragment_app_jybg = (ImageView) fragment.findViewById(R.id.fragment_app_jybg);
		fragment_app_jybg.setOnClickListener(buttonClick);
		
		fa_rl_top = (RelativeLayout) fragment.findViewById(R.id.fa_rl_top);
	}
	 @Override
     public void onDestroyView() {
         super.onDestroyView();
         EventBus.getDefault().unregister(this);//解除事件总线注册
     }  
	
     /**
      * 异步线程接收消息
      */
     public void onEventAsync(BaseEvents event) throws IOException {
         // No event type is handled on the background thread yet; every event falls through to
         // default.
         switch (event.getType()) {

         default:
             break;
         }
     }
     
     /**
      * 主线程回调接收消息
      */
     public void onEventMainThread(BaseEvents event) {
         switch (event.getType()) {
         case EventsConfig.GET_APP_SUCCESS:// 推荐应用获取成功，刷新列表
             // Runs on the main thread, which the adapter refresh requires, after getAppInfo has
             // refilled the list.
             appAdapter.notifyDataSetChanged();
             break;
         default:
             break;
         }
     }

	/**
	 * 获取推荐应用
	 */
	public void getAppInfo(){
		// Without a network nothing is requested and the grid keeps its current contents.
		if(Util.isWithNet(context)){
			String url = "http://www.edu-portal.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=getAppList";
			app.getClient().get(url, null,new TextHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONArray array = new JSONArray(responseString);
						// The list is cleared before parsing, so a later missing key leaves it
						// partly filled, and no success event is posted for that partial state.
						appinfolist.clear();
						for(int i=0;i<array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							AppInfoModel model = new AppInfoModel();
							model.setIconURL(obj.getString("app_icon"));
							model.setCompPKG(obj.getString("compPKG"));
							model.setAppName(obj.getString("app_name"));
							model.setDownloadURL(obj.getString("download_url"));
							model.setCompCLS(obj.getString("compCLS"));
							appinfolist.add(model);
						}
						// A fixed extra entry is always appended after the server items; it
						// targets an activity inside this package, so isAvilible finds it
						// installed and a click launches it directly.
						AppInfoModel appInfoModel = new AppInfoModel();
						appInfoModel.setAppName("Test");
						appInfoModel.setAppID("-1");
						appInfoModel.setCompCLS("com.iflytek.EducationCloudClient.views.WebActivity");
						appInfoModel.setCompPKG("com.iflytek.EducationCloudClient");
						appinfolist.add(appInfoModel);
						// Posting an event instead of touching the adapter here routes the refresh
						// through onEventMainThread.
						EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_APP_SUCCESS));
					} catch (Exception e) {
						// Any parse or missing-key error lands here and is only logged.
						Log.e("Tag","获取推荐应用数据格式错误");
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Posts the failure event, which onEventMainThread does not act on.
					EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_APP_FAIL));
				}
			});
		}
	}

	/**
	 * 监听下载或打开应用操作
	 */
	private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		//在第一点击时也已经控制告诉不能重复点击
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			// Installed apps are launched; otherwise the click is handled according to the single
			// download slot held in ondown.
			if (isAvilible(context, appinfolist.get(position).getCompPKG())) {
				try {
					Intent i = new Intent();
					// Explicit component from the server's package and class fields; a wrong class
					// name throws and shows the relaunch toast.
					i.setComponent(new ComponentName(appinfolist.get(position).getCompPKG(), appinfolist.get(position).getCompCLS()));
					startActivity(i);
				} catch (Exception e) {
					ToastUtil.showNoticeToast(context, "启动应用失败\n请尝试重新安装");
					e.printStackTrace();
				}
			} else {
				// -1 means no download is running, so a new one may start after confirmation.
				if (ondown == -1) {// 没有下载应用
					DialogUtil.showChooseDialog(context,"您还没有安装此应用哦~\n快点击下载吧", "取消", "下载", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtil.cancleChooseDialog(context);
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtil.cancleChooseDialog(context);
							// When Wi-Fi is neither connected nor connecting, a second
							// confirmation about data charges is shown before downloading.
							NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
							if(wifi!=NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING){
								DialogUtil.showChooseDialog(context, "在当前网络环境下下载可能会产生流量费用哦，确定继续吗？", "取消下载", "继续下载", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										DialogUtil.cancleChooseDialog(context);
									}
								}, new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										DialogUtil.cancleChooseDialog(context);
										// ondown is set before the thread starts because the
										// worker checks it on each chunk and would stop at once if
										// it were still -1.
										ondown = position;
										url = appinfolist.get(position).getDownloadURL();
										// getName keeps only the last path segment of the app
										// name, so a name such as "a/b" gives "/b.apk".
										fileName = "/"+ new File(appinfolist.get(position).getAppName()).getName() +".apk";
										// The clicked cell's views are captured here; mHandler
										// then updates these same views for the whole download.
										app_text = (TextView) view.findViewById(R.id.text);
										app_bar = (ProgressBar) view.findViewById(R.id.progress);
										itemtitle = app_text.getText().toString();
										new myThread().start();
									}
								});
								
							}else{
								// Wi-Fi path: the same start sequence without the data-charge
								// prompt.
								ondown = position;
								url = appinfolist.get(position).getDownloadURL();
								fileName = "/"+ new File(appinfolist.get(position).getAppName()).getName() +".apk";
								app_text = (TextView) view.findViewById(R.id.text);
								app_bar = (ProgressBar) view.findViewById(R.id.progress);
								itemtitle = app_text.getText().toString();
								new myThread().start();
							}
						}
					});
				} else if(ondown == position) {// 当前应用在下载中，则监听点击取消下载操作
					// Clicking the item that is downloading offers to stop it.
					DialogUtil.showChooseDialog(context, "应用下载中，您确定要停止下载么？", "停止下载", "继续下载", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtil.cancleChooseDialog(context);
							// Code 8 makes the handler reset ondown to -1, which the worker sees
							// on its next chunk and breaks out of its loop.
							Message end = new Message();
							end.what = 8;
							mHandler.sendMessage(end);
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtil.cancleChooseDialog(context);
						}
					});
				}else{
					// Only one download runs at a time; clicks on other uninstalled items are
					// refused.
					ToastUtil.showNoticeToast(context, "另一个任务正在下载中\n请等待其下载完成");
				}
			}
		}
	};

	/**
	 * 判断是否安装了响应应用
	 * @param context
	 * @param packageName
	 * @return
	 */
	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		// Flag 0 asks for basic package info only, which is enough to read package names.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// True only when an installed package name exactly equals the given one.
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	//更新界面变量并执行安装apk的操作
	public void alert() {
		// Frees the download slot and resets the counters before the installer opens, so the next
		// click may start a new download.
		ondown = -1;
		nowSize = 0;
		max = 0;
		app_text.setVisibility(View.VISIBLE);
		app_bar.setVisibility(View.GONE);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Builds the same path myThread wrote to and opens it with the APK MIME type so the system
		// package installer handles it.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud/DownloadApks/" +fileName)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * handler处理下载中的进度更新,变量及界面bar和text的更新
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Messages are ignored until a download has captured the item views.
			if (app_bar != null) {
				max = msg.arg1;
				app_bar.setMax(max);
				if (msg.what == 0) {
					if (ondown > -1) {
						app_text.setVisibility(View.GONE);
						app_bar.setVisibility(View.VISIBLE);
						// Known-size progress: arg2 carries the chunk length and the handler adds
						// it up; for example, chunks of 131072 and 65536 bytes give progress
						// 196608 out of arg1.
						nowSize += msg.arg2;
						app_bar.setProgress(nowSize);
					} else {
						// When a progress message arrives after cancellation, code 7 is queued to
						// restore the idle item view.
						Message cancel = new Message();
						cancel.what = 7;
						mHandler.sendMessage(cancel);
					}
				} else if (msg.what == 1) {// 下载完成调用alert方法
					// Code 1 is sent by the worker when a known-size download finishes without
					// being cancelled.
					ondown = -1;
					alert();
					nowSize = 0;
				} else if (msg.what == 2) {// 文件大小未知，显示正在下载字样
					// Code 2 marks an unknown content length: the bar is hidden and text progress
					// is shown instead.
					if (ondown > -1) {
						app_bar.setVisibility(View.GONE);
						app_text.setVisibility(View.VISIBLE);
						app_text.setText("正在下载");
					} else {
						Message cancel = new Message();
						cancel.what = 7;
						mHandler.sendMessage(cancel);
					}
				} else if (msg.what == 3) {// 文件大小未知，下载完成调用alert方法
					// Unknown-size completion restores the saved caption before installing.
					app_text.setText(itemtitle);
					ondown = -1;
					alert();
					nowSize = 0;
				} else if (msg.what == 4) {// 显示已下载的文件大小，单位为M
					// Code 4 carries whole megabytes, used once more than 10 MB has arrived.
					if (ondown > -1) {
						app_text.setText("下载" + msg.arg1 + "M");
					} else {
						Message cancel = new Message();
						cancel.what = 7;
						mHandler.sendMessage(cancel);
					}
				} else if (msg.what == 5) {// 显示已下载的文件大小，单位为M
					if (ondown > -1) {
						// Code 5 carries tenths of a megabyte; for example, 50 is shown as 5.0M.
						app_text.setText("下载" + msg.arg1 / 10f + "M");
					} else {
						Message cancel = new Message();
						cancel.what = 7;
						mHandler.sendMessage(cancel);
					}
				} else if (msg.what == 7) {//将底部进度条显示设为默认初始界面
					// Reset to the idle item view without a toast.
					ondown = -1;
					app_text.setVisibility(View.VISIBLE);
					app_bar.setVisibility(View.GONE);
				} else if (msg.what == 8) {//取消下载进度条显示字样
					// User cancel from the stop dialog: toast, free the slot and clear the
					// counter.
					ToastUtil.showNoticeToast(context, "您已取消下载");
					ondown = -1;
					app_text.setVisibility(View.VISIBLE);
					app_bar.setVisibility(View.GONE);
					nowSize = 0;
				} else if(msg.what == 9){
					// Any exception in the worker ends here through code 9.
					ToastUtil.showErrorToast(context, "下载应用失败\n请尝试重新下载");
					ondown = -1;
					app_text.setVisibility(View.VISIBLE);
					app_bar.setVisibility(View.GONE);
					nowSize = 0;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Downloads url into fileName under the external storage folder, writing as it reads and
	 * stopping as soon as ondown becomes -1.
	 */
	public class myThread extends Thread {// 子线程进行联网下载和存取文件，将更新的数据传递给handler，进行UI刷新
		public myThread() {
		}

		@Override
		public void run() {
			// The three folders are created one level at a time because mkdir creates only the
			// last directory and needs its parent to exist.
			File apk = new File(Environment.getExternalStorageDirectory(), "/iflytek");
			if (!apk.exists() && !apk.isDirectory()) {
				apk.mkdir();
			}
			File apk1 = new File(Environment.getExternalStorageDirectory(),
					"/iflytek/EduCloud");
			if (!apk1.exists() && !apk1.isDirectory()) {
				apk1.mkdir();
			}
			File apk2 = new File(Environment.getExternalStorageDirectory(),
					"/iflytek/EduCloud/DownloadApks");
			if (!apk2.exists() && !apk2.isDirectory()) {
				apk2.mkdir();
			}
			// Same location that alert later hands to the installer.
			final File file = new File(Environment.getExternalStorageDirectory() + "/iflytek/EduCloud/DownloadApks/"+ fileName);

			// A leftover file from an earlier download is deleted so the new data is not written
			// over old bytes.
			if (file.exists()) {
				file.delete();
				//当其为文件夹时下载之前的文件无法被删除
			}

			InputStream is = null;
			RandomAccessFile tmpFile = null;
			try {
				URL myUrl = new URL(url);
				URLConnection conn = myUrl.openConnection();
				// Connecting fails with an exception after 5 seconds, which leads to code 9.
				conn.setConnectTimeout(5000);
				conn.connect();
				is = conn.getInputStream();
				// -1 when the server sends no length, which selects the unknown-size branch below.
				int len = conn.getContentLength();
				
				// Mode "rwd" writes file content synchronously to storage on every write.
				tmpFile = new RandomAccessFile(Environment.getExternalStorageDirectory() + "/iflytek/EduCloud/DownloadApks/" + fileName, "rwd");
				// 128 KB read buffer; each read may return fewer bytes, and only lenc bytes are
				// written.
				byte[] buffer = new byte[1024 * 128];// 用于临时存放每次从网络获取的数据字节

				if (len > 0) {// 获取文件数据大小没有错误
					int lenc = 0;
					while ((lenc = is.read(buffer)) != -1) {
						// Checked before every write, so a cancel stops the download within one
						// chunk and leaves a partial file.
						if (ondown != -1) {
							tmpFile.write(buffer, 0, lenc);
							Message msg = new Message();
							msg.arg1 = len;
							msg.what = 0;
							msg.arg2 = lenc;
							mHandler.sendMessage(msg);
						} else {
							break;
						}
					}
					// Completion is reported only when the loop ended at end of stream rather than
					// by cancellation.
					if (ondown > -1) {
						Message end = new Message();
						end.what = 1;
						mHandler.sendMessage(end);
					}
				} else {
					int lenc = 0;
					// Tells the handler the size is unknown before any data arrives.
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
					while ((lenc = is.read(buffer)) != -1) {
						if (ondown != -1) {
							tmpFile.write(buffer, 0, lenc);
							// In this branch the worker keeps the total itself and sends ready
							// sizes instead of deltas.
							nowSize += lenc;
							Message temp = new Message();
							// 除以1048576换算成M(2^20)
							if (nowSize > 10 * 1048576) {
								// Above 10 MB whole megabytes are sent; for example, 12582912
								// bytes / 1048576 = 12.
								int intsize = nowSize / 1048576;
								temp.what = 4;
								temp.arg1 = intsize;
							} else {
								// Below that, tenths of a megabyte are sent; for example, 5242880
								// / 104857 = 50, shown as 5.0M.
								int intsize = nowSize / 104857;
								temp.what = 5;
								temp.arg1 = intsize;
							}
							mHandler.sendMessage(temp);
						} else {
							break;
						}
					}
					// As in the known-size branch, code 3 is skipped after a cancel.
					if (ondown > -1) {
						Message end = new Message();
						end.what = 3;
						mHandler.sendMessage(end);
					}
				}
			} catch (Exception e) {
				// Bad URL, connection, read and write errors all report the same failure code.
				Message msg = new Message();
				msg.what = 9;
				mHandler.sendMessage(msg);
			} finally {
				// Both streams are closed whether the download finished, was cancelled or failed;
				// close errors are ignored.
				try {
					if (is != null) is.close();
					if (tmpFile != null) tmpFile.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	
	/**
	 * Opens the two analysis screens from the top bar's image buttons, dispatching on the clicked
	 * view's id.
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent ;
			switch (v.getId()) {
			case R.id.fragment_app_jgtj:
				intent = new Intent(context,RegulationStatView.class);
				context.startActivity(intent);				
				break;
			case R.id.fragment_app_jybg:
				intent = new Intent(context,TeachingNotificationView.class);
				context.startActivity(intent);	
				break;
			default:
				break;
			}
		}
	};
}
