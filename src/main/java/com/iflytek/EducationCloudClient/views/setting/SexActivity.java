/*
 * Lets the user pick male or female for their profile. The stored sex value decides which row
 * shows a check mark. A tap on either row swaps the marks at once and sends the choice to the
 * server. The screen closes only after the server confirms, and only then is UserInfo updated. Any
 * other outcome shows an error toast and keeps the screen open.
 */
package com.iflytek.EducationCloudClient.views.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SexActivity extends BaseActivity {
	private TextView tvMale,tvFemale;
	private ImageView imgMale,imgFemale;
	private RelativeLayout layoutMale,layoutFemale;
	private EduApplication app;
	/**
	 * Profile object taken from the application; a sex value of "2" is shown as female and any
	 * other value as male.
	 */
	private UserInfo userInfo;
	private AsyncHttpClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_layout);
		// Both objects come from the application rather than being built here; init() reads
		// userInfo, so these assignments must come before it.
		app = (EduApplication) getApplicationContext();
		userInfo  = app.getUserInfo();
		client    = app.getClient();
		init();
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_in,R.anim.right_out);
			}
		});
	}

	private void init() {
		tvMale       = (TextView) findViewById(R.id.sex_tv_male);
		tvFemale     = (TextView) findViewById(R.id.sex_tv_female);
		imgMale   = (ImageView) findViewById(R.id.set_img_male);
		imgFemale = (ImageView) findViewById(R.id.sex_img_female);
		layoutMale   = (RelativeLayout) findViewById(R.id.sex_male);
		layoutFemale = (RelativeLayout) findViewById(R.id.sex_female);
		// Only "2" selects the female row; any other stored value, including "1", falls to the
		// male branch. A disabled TextView marks the chosen row, and the visible image is its
		// check mark.
		if (userInfo.getSex().equals("2")) {
			tvMale.setEnabled(true);
			imgMale.setVisibility(View.GONE);
			tvFemale.setEnabled(false);
			imgFemale.setVisibility(View.VISIBLE);
		} else {
			tvMale.setEnabled(false);
			imgMale.setVisibility(View.VISIBLE);
			tvFemale.setEnabled(true);
			imgFemale.setVisibility(View.GONE);
		}
		// Each row updates the marks immediately, before the server answers, then sends 1 for male
		// or 2 for female. The loading dialog stays up until the response handler either closes
		// the screen or cancels the dialog.
		layoutMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvMale.setEnabled(false);
				imgMale.setVisibility(View.VISIBLE);
				tvFemale.setEnabled(true);
				imgFemale.setVisibility(View.GONE);
				ModifySex(1);
				DialogUtil.showLoadingDialog(SexActivity.this);
			}
		});
		layoutFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvMale.setEnabled(true);
				imgMale.setVisibility(View.GONE);
				tvFemale.setEnabled(false);
				imgFemale.setVisibility(View.VISIBLE);
				ModifySex(2);
				DialogUtil.showLoadingDialog(SexActivity.this);
			}
		});
	}
	
	/**
	 * Sends mid (the user id) and the new sex code as GET parameters. The handler runs later, once
	 * the server replies, and reads the code from the captured parameter.
	 */
	private void ModifySex(int sex) {
		RequestParams params = new RequestParams();
		params.put("mid", userInfo.getUid());
		params.put("sex", sex);
		client.get("http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=doSaveProfile", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A leading byte-order mark would make JSONObject reject the text, so one
						// is removed before parsing.
						String result = new String(responseBody);
						if (result.startsWith("\ufeff")) {
							result = result.substring(1);
						}
						Log.e("MODIFY_INFO_STDIO", result);
						try {
							JSONObject json = new JSONObject(result);
							// Only a JSON "status" of true counts as saved; false, a missing key
							// or non-JSON text all end in the same error toast.
							if(json.getBoolean("status")){
								// Stored in string form, e.g. 2 becomes "2", which matches what
								// init() compares against.
								userInfo.setSex(String.valueOf(sex));
								finish();
								overridePendingTransition(
										R.anim.left_in, R.anim.right_out);
							}else{
								DialogUtil.cancleLoadingDialog(SexActivity.this);
								ToastUtil.showErrorToast(SexActivity.this, "修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							DialogUtil.cancleLoadingDialog(SexActivity.this);
							ToastUtil.showErrorToast(SexActivity.this, "修改失败");
						}
					}

					// Transport or HTTP errors cancel the dialog and keep the screen open so the
					// user can try again.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						DialogUtil.cancleLoadingDialog(SexActivity.this);
						ToastUtil.showErrorToast(SexActivity.this, "修改失败");
					}
				});
	}
}
