/*
 * Crops a local picture into a new avatar and uploads it for the signed-in user. onCreate decodes
 * the image at the path passed as "url", downsampled to about two million pixels and rotated by
 * its recorded angle, into the crop view. Save clips the picture, writes it as JPEG to a fixed
 * temp file on external storage and uploads it on a background thread. That thread reports through
 * mHandler: success stores the new avatar URL in the shared UserInfo, posts REFRESH_AVATAR and
 * finishes; failure re-enables save and clears postThread so a retry can start.
 */
package com.iflytek.EducationCloudClient.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.utilities.ClipImageView;
import com.iflytek.utilities.ClipView;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 头像编辑界面
 * */
public class AvatarView extends BaseActivity {

	private EduApplication app;

	private ImageView avatar;// 裁剪后的头像预览
	private AsyncHttpClient client;
	private UserInfo userInfo;
	private final String TAG = AvatarView.class.getSimpleName();
	private int from = 0;

	// 保存
	private TextView save;

	// 裁剪框截的图
	private ClipImageView src_pic;

	// 裁剪边框view
	private ClipView clipview;

	private String filepath = "";
	private Bitmap bitmap = null;
	private int sampleSize = 1;// 压缩倍数
	// 上传头像的线程
	private Thread postThread;

	// 默认的图片宽高
	private final static int DEFAULT_WIDTH = 600;
	private final static int DEFAULT_HEIGHT = 600;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatar_view);

		app = (EduApplication) getApplicationContext();
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		client=app.getClient();
		userInfo=app.getUserInfo();
		filepath = getIntent().getStringExtra("url");
		save = (TextView) findViewById(R.id.save);
		avatar = (ImageView) findViewById(R.id.avatar);
		clipview = (ClipView) findViewById(R.id.clipview);
		src_pic = (ClipImageView) findViewById(R.id.src_pic);
		
		
		try {
			from = getIntent().getIntExtra("from", 0);
		} catch (Exception e) {
			
		}
		
		//初始化view
		try {
			// 加载待裁剪的图片，并按拍摄角度旋转
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			Bitmap bmp = getBitMapFromPath(filepath.toString(), bmpFactoryOptions);
			int degree = Util.getBitmapDegree(filepath.toString());
			// Only a positive angle causes a rotation; 0 keeps the bitmap as decoded.
			if (degree > 0) {
				Matrix m = new Matrix();
				m.setRotate(degree);
				Bitmap bp = Bitmap.createBitmap(bmp, 0, 0, bmpFactoryOptions.outWidth,
						bmpFactoryOptions.outHeight, m, true);
				if (bp != null) {
					// The rotated copy replaces the original, whose pixel memory is released right
					// away.
					bmp.recycle();
					bmp = bp;
				}
			}
			
			clipview.setStart(1);
			src_pic.setImageBitmap(bmp);

		} catch (Exception e) {
			// Any decode or rotate failure is only logged, which leaves the crop view without a
			// picture.
			Log.e(TAG, "获取bitmap失败");
		}

	}

	private Bitmap getBitMapFromPath(String imageFilePath, BitmapFactory.Options bmpFactoryOptions) {
		Bitmap bmp = null;
		// First pass reads only the dimensions into the options; no pixels are decoded and bmp
		// stays null.
		bmpFactoryOptions.inJustDecodeBounds = true;
		bmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
		int maxSize = 2000000;
		if (bmpFactoryOptions.outHeight * bmpFactoryOptions.outWidth > maxSize) {
			// Example: 4000x3000 is 12,000,000 pixels; 12,000,000 / 2,000,000 = 6, its square root
			// is about 2.45, and the ceiling gives inSampleSize 3.
			bmpFactoryOptions.inSampleSize = (int) Math.ceil(Math.sqrt(bmpFactoryOptions.outHeight
					* bmpFactoryOptions.outWidth / (float) maxSize));
		} else {
			bmpFactoryOptions.inSampleSize = 1;
		}
		bmpFactoryOptions.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
		return bmp;
	}

	/**
	 * 处理按钮点击事件
	 */
	public void buttonClick(View v) {
		switch (v.getId()) {
		// 保存
		case R.id.save:
			// Stays disabled until the failure handler turns it back on, so one tap cannot be
			// followed by a second write and upload.
			save.setEnabled(false);
			bitmap = src_pic.clip();
			avatar.setVisibility(View.VISIBLE);
			src_pic.setVisibility(View.GONE);
			clipview.setVisibility(View.GONE);
			avatar.setImageBitmap(bitmap);

			File temp = new File(Environment.getExternalStorageDirectory(),
					"/iflytek/EduCloud/temp/");
			if (!temp.exists() && !temp.isDirectory()) {
				// mkdirs creates every missing folder in the temp path.
				temp.mkdirs();
			}
			final File myCaptureFile = new File(Environment.getExternalStorageDirectory(),
					"/iflytek/EduCloud/temp/temp.jpg");
			if (myCaptureFile.exists() && myCaptureFile.isDirectory()) {
				myCaptureFile.delete();
			}
			try {
				myCaptureFile.createNewFile();
			} catch (Exception e) {
			}

			// 将截图保存到外部存储的临时目录
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// A write failure goes through the same failure message, which re-enables save,
				// and returns before the loading dialog or upload starts.
				mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
				return;
			} finally {
				try {
					if (bos != null) bos.close();
				} catch (Exception e) {
				}
			}

			// 开启线程上传
			DialogUtil.showLoadingDialog(this, "正在修改");
			// A non-null postThread means an upload is running or has succeeded; only the failure
			// handler resets it to null.
			if (postThread == null) {
				postThread = new Thread(new Runnable() {

					@Override
					public void run() {
						StringBuilder sb = new StringBuilder();
						sb.append("http://sns.edu-cloud.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=doSaveAvatar&mid=");
						sb.append(app.getUserInfo().getUid());
						sb.append("&filedata=");
						String url = sb.toString();

						// Sends the temp file to the URL built above, whose mid is the current
						// user's id.
						String result = Util.uploadAvatar(url, new File(myCaptureFile.getPath()));
						try {
							if (result.startsWith("\ufeff")) {
								result = result.substring(1);
							}
							Log.e("UPLOAD_HEAD", result);
							JSONObject json = new JSONObject(result);
							// Status 1 counts as success; the new middle-size URL is stored in the
							// shared UserInfo before the success message, so screens refreshing on
							// REFRESH_AVATAR read the new value.
							if (!result.equals("") && json.getInt("status") == 1) {
								userInfo.setAvatar_middle(json.getJSONObject("data").getString("middle"));
								mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
							} else {
								mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception while reading the response, such as missing keys or
							// text that is not JSON, counts as a failure.
							mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
						} finally {
							DialogUtil.cancleLoadingDialog(AvatarView.this);
						}
					}
				});
				postThread.start();
			}
			break;

		case R.id.back:
			finish();
			break;
		}
	}
	
	/**
	 * 响应返回键的点击
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Finishes at once, even while an upload thread is still running.
			this.finish();
			return true;
		}
		return false;
	}

	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;
	/**
	 * Built on the main thread when the activity is created, so messages sent from the upload
	 * thread are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				DialogUtil.cancleLoadingDialog(AvatarView.this);
				ToastUtil.showHookToast(
						AvatarView.this,
						"修改头像成功");
				try {
					EventBus.getDefault().post(new BaseEvents(EventsConfig.REFRESH_AVATAR));
				} catch (Exception e) {
					// If posting the refresh event throws, the image caches are cleared before
					// posting it once more.
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();
					EventBus.getDefault().post(new BaseEvents(EventsConfig.REFRESH_AVATAR));
					e.printStackTrace();
				}
				AvatarView.this.finish();
				break;

			case MSG_FAILURE:
				DialogUtil.cancleLoadingDialog(AvatarView.this);
				ToastUtil.showErrorToast(AvatarView.this,
						"头像修改失败");
				postThread = null;
				save.setEnabled(true);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		try {
			// bitmap is null unless save was pressed; the exception that follows is caught and
			// ignored.
			bitmap.recycle();
		} catch (Exception e) {
		}

		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Receives BaseEvents on the main thread while registered, including the REFRESH_AVATAR this
	 * activity posts, and does nothing with them.
	 */
	public void onEventMainThread(BaseEvents event) {
	}

}
