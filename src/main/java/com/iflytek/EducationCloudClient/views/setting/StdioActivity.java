/*
 * Edits one text field of the user's profile (studio name, position or title, chosen by the "from"
 * extra) and saves it to the server. The save runs in two steps. First, the HTTP handler in
 * ModifyInfo posts a success or failure BaseEvents on the EventBus. Then onEventMainThread,
 * registered in onCreate and unregistered in onDestroy, either updates UserInfo and closes or
 * shows an error. The field starts with the "string" extra, and its current text is what gets both
 * sent and stored.
 */
package com.iflytek.EducationCloudClient.views.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StdioActivity extends BaseActivity {
	private EduApplication app;
	private AsyncHttpClient client;
	private UserInfo userInfo;
	private EditText editText;
	private Button btnSave;
	private TextView title;
	private TextView tvNote;
	
	/**
	 * Which field is edited. It defaults to 1 when the extra is absent and selects the title, the
	 * request key and the UserInfo setter.
	 */
	private int from;
	//1:修改工作室名称 2 修改职位 3 修改职称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stdio_layout);
		// Registration must happen before any save can post its result, or the event would have no
		// receiver; onDestroy undoes it.
		EventBus.getDefault().register(this);
		app = (EduApplication) getApplicationContext();
		userInfo = app.getUserInfo();
		client   = app.getClient();
		 
		from = getIntent().getIntExtra("from", 1);
        editText = (EditText) findViewById(R.id.edit_stdio);
        btnSave = (Button) findViewById(R.id.save);
        title  = (TextView) findViewById(R.id.layout_title);
        tvNote = (TextView) findViewById(R.id.note);

        String contentString = getIntent().getStringExtra("string");
        editText.setText(contentString);
        // Places the cursor after the last character of the preset text.
        editText.setSelection(contentString.length());
        
        // The note line is shown only for the studio name; values other than 1 to 3 keep the
        // layout's default title and note.
        switch (from) {
		case 1:
			title.setText("工作室名称");
			tvNote.setVisibility(View.VISIBLE);
			break;
		case 2:
			title.setText("职位");
			tvNote.setVisibility(View.GONE);
			break;
		case 3:
			title.setText("职称");
			tvNote.setVisibility(View.GONE);
			break;
		default:
			break;
		}
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_in,R.anim.right_out);
			}
		});
        btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input is refused with a notice and nothing is sent; whitespace-only text
				// still counts as content.
				if(editText.getText().toString().length()<=0){
					ToastUtil.showNoticeToast(StdioActivity.this, "请输入内容");
				}else{
					DialogUtil.showLoadingDialog(StdioActivity.this);
					// Maps from to the server field name: 1 sends space_name, 2 user_position, 3
					// user_title.
					switch (from) {
					case 1:
				        ModifyInfo("space_name");
						break; 
					case 2 :
				        ModifyInfo("user_position");
						break;
					case 3:
				        ModifyInfo("user_title");
						break;
					default:
						break;
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	//修改信息返回
	@SuppressWarnings("incomplete-switch")
	public void onEventMainThread(BaseEvents event){
		switch (event.getType()) {
		case EventsConfig.SETTING_MODIFY_STDIO_SUCCESS: // save succeeded
			// The value is read again from the field when the event arrives. For example, from=2
			// with text "Teacher" calls setUser_position("Teacher"), the same text ModifyInfo
			// sent.
			switch (from) {
			case 1:
		        userInfo.setSpace_name(editText.getText().toString());
				break;
			case 2:
		        userInfo.setUser_position(editText.getText().toString());
				break;
			case 3:
		        userInfo.setUser_title(editText.getText().toString());
				break;
			}
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			DialogUtil.cancleLoadingDialog(this);
			finish();
			break;
		case EventsConfig.SETTING_MODIFY_STDIO_FAILURE: // save failed
			DialogUtil.cancleLoadingDialog(this);
			ToastUtil.showErrorToast(this, "修改失败");
			break;
		}
	}
	
	/**
	 * Sends mid plus one key/value pair, e.g. user_title set to the field text, so only the chosen
	 * field changes on the server. The result reaches the activity only through the EventBus; this
	 * method makes no UI calls itself.
	 */
	private void ModifyInfo(String key){
		RequestParams params = new RequestParams();
		params.put("mid", userInfo.getUid());
		params.put(key, editText.getText().toString());
		client.get("http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=doSaveProfile", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Strips a single leading byte-order mark so JSONObject can parse the
						// body.
						String result = new String(responseBody);
						if (result.startsWith("\ufeff")) {
							result = result.substring(1);
						}
						Log.e("MODIFY_INFO", result);
						try {
							JSONObject json = new JSONObject(result);
							// A "status" of true posts success; false, a missing key or unparsable
							// text all post the same failure event.
							if (json.getBoolean("status")) {
								EventBus.getDefault().post(
										new BaseEvents(
												EventsConfig.SETTING_MODIFY_STDIO_SUCCESS));
							} else {
								EventBus.getDefault().post(
										new BaseEvents(
												EventsConfig.SETTING_MODIFY_STDIO_FAILURE));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							EventBus.getDefault().post(
									new BaseEvents(
											EventsConfig.SETTING_MODIFY_STDIO_FAILURE));
						}
					}

					// Transport errors also become a failure event, so the dialog is cancelled
					// through onEventMainThread like any other failed save.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						EventBus.getDefault().post(
								new BaseEvents(
										EventsConfig.SETTING_MODIFY_STDIO_FAILURE));
					}
				});
	}
}
