/*
 * Settings screen that shows the user's name and avatar and leads to the info, password and about
 * screens, cache clearing and logout. userInfo is read from the application in onCreate. init sets
 * the name once, while onResume reloads the avatar through ImageLoader, drawn as a circle, on
 * every return to the screen. Cache clearing empties ImageLoader's disk and memory caches and uses
 * the recursive delete to remove a download folder under external storage. Logout calls
 * killAllActivity and then starts LoginActivity.
 */
package com.iflytek.EducationCloudClient.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.views.setting.AboutActivity;
import com.iflytek.EducationCloudClient.views.setting.InfoActivity;
import com.iflytek.EducationCloudClient.views.setting.PasswordActivity;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.iflytek.utilities.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Button banck;

	private RelativeLayout layoutAbout;

	private RelativeLayout layoutInfo;

	private RelativeLayout layoutPassword;

	private RelativeLayout layoutLogout;

	private RelativeLayout layoutClearCache;// 清除缓存

	private ImageView imgHead;

	private TextView tvName;

	private TextView tvCache;

	private EduApplication app;

	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_layout);
		app = (EduApplication) getApplicationContext();
		// Fetched once: the name set in init does not change on return, but onResume redraws the
		// avatar from this object each time.
		userInfo = app.getUserInfo();

		init();
	}

	private void init() {

		banck = (Button) findViewById(R.id.setting_btn_back);

		layoutAbout = (RelativeLayout) findViewById(R.id.setting_about);

		layoutInfo = (RelativeLayout) findViewById(R.id.setting_info);

		layoutPassword = (RelativeLayout) findViewById(R.id.setting_password);

		layoutLogout = (RelativeLayout) findViewById(R.id.setting_logout);

		layoutClearCache = (RelativeLayout) findViewById(R.id.setting_clear_cache);

		imgHead = (ImageView) findViewById(R.id.setting_head);

		tvName = (TextView) findViewById(R.id.setting_name);
		
		tvCache = (TextView) findViewById(R.id.setting_cache);

		tvName.setText(userInfo.getUname());

		banck.setOnClickListener(this);
		layoutAbout.setOnClickListener(this);
		layoutInfo.setOnClickListener(this);
		layoutPassword.setOnClickListener(this);
		layoutLogout.setOnClickListener(this);
		layoutClearCache.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume; caches the avatar in memory and on disk and draws it as a
		// circle.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
		ImageLoader.getInstance().displayImage(userInfo.getAvatar_middle(),
				imgHead, options);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.setting_btn_back:
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.setting_info:
			Intent intentInfo = new Intent(this, InfoActivity.class);
			Bundle bundle = new Bundle();
			// putSerializable requires UserInfo to be Serializable for this to compile.
			bundle.putSerializable("userInfo", userInfo);
			intentInfo.putExtras(bundle);
			startActivity(intentInfo);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.setting_password:
			Intent intentPassword = new Intent(this, PasswordActivity.class);
			startActivity(intentPassword);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.setting_clear_cache:// 清除缓存
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			// File treats the child's leading slash as relative, so the folder resolves under the
			// external storage root.
			File path = new File(Environment.getExternalStorageDirectory(),
					"/iflytek/EduCloud/DownloadApks/");
			// Removes the folder itself as well as its contents. A missing folder is neither a
			// file nor a directory, so nothing is deleted, and the toast still reports success.
			delete(path);
			ToastUtil.showNoticeToast(this, "清理缓存成功");
			break;
		case R.id.setting_about:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.setting_logout:
			Intent intentLogout = new Intent(this, LoginActivity.class);
			killAllActivity();
			startActivity(intentLogout);
			// Logout uses the reverse animation pair from the forward screens.
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Finishes here so the custom animation applies; the key event is still passed to
			// super afterwards.
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Deletes depth-first: children are removed before their directory. For dir containing a.apk
	 * and sub/b.apk, it removes a.apk, b.apk, sub and then dir. File.delete results are ignored,
	 * so failures are silent.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			// listFiles returns null on an I/O error; the directory is then deleted directly, like
			// an empty one.
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

}
