/*
 * Shows the installed package's version name and closes with a slide animation when the back
 * button is tapped.
 */
package com.iflytek.EducationCloudClient.views.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version text stays as the layout defines it.
			e.printStackTrace();
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish, with the same left_in/right_out pair the other
				// screens use when going back.
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
	}
}
