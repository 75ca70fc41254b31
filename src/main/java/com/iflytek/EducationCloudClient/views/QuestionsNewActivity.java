/*
 * Lets the user write a question (title, tag, content) and publish it to the server. The publish
 * button is enabled only once the title reaches 10 characters. Tapping it opens a confirm dialog,
 * and confirming calls HttpPostQuestionPublish. That method sends the fields through the
 * application's shared client and turns the reply into a QuestionsEvents posted on the default
 * EventBus. onEventMainThread closes the loading dialog and either finishes or shows an error
 * toast. Registration with EventBus lasts from onCreate to onDestroy, so replies that arrive after
 * destruction are not delivered to this instance.
 */
package com.iflytek.EducationCloudClient.views;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.UrlConfig;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.QuestionsEvents;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for writing and publishing a question. The publish result comes back through EventBus as
 * a QuestionsEvents with type QUESTIONS_PUBLISH_SUCESS or
 * QUESTIONS_PUBLISH_FAILED.
 */
public class QuestionsNewActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Application context cast to EduApplication; onCreate reads the user and the HTTP client from
	 * it.
	 */
	private EduApplication app;
	private TextView tvBack;
	private TextView tvPublish;
	private EditText editTitle;		//提问标题
	private EditText editTag;		//修改标签
	private EditText editContent;	//添加内容
	
	/**
	 * Shared client from the application, not one owned by this screen.
	 */
	private AsyncHttpClient client;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before any request can be sent, so no publish result can be missed;
		// onDestroy undoes it.
		EventBus.getDefault().register(this);
		
		app = (EduApplication) getApplicationContext();
		// Read once at creation; its uid is what HttpPostQuestionPublish sends.
		userInfo = app.getUserInfo();
		client=app.getClient();
		
		init();
	}


	private void init(){
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.questions_new);
		
		tvBack=(TextView) findViewById(R.id.questions_new_back);
		tvPublish=(TextView) findViewById(R.id.questions_new_publish);
		editTitle=(EditText) findViewById(R.id.questions_new_title);
		editTag=(EditText) findViewById(R.id.questions_new_tag);
		editContent=(EditText) findViewById(R.id.questions_new_content);
		
		tvBack.setOnClickListener(this);
		tvPublish.setOnClickListener(this);
		
		editTitle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String inputStr = editTitle.getText().toString();
				// Threshold is 10 characters, spaces included: a 9-character title keeps publish
				// disabled, a 10-character one enables it.
				if(inputStr.length()>=10){
					tvPublish.setEnabled(true);
				}else{
					tvPublish.setEnabled(false);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Every event type falls to the default branch, so this background-thread handler takes no
	 * action.
	 */
	public void onEventAsync(BaseEvents baseEvent) throws IOException {

		switch (baseEvent.getType()) {

		default:
			break;
		}

	}
	
	/**
	 * QUESTIONS_PUBLISH_SUCESS is posted only when the server status is "200".
	 * QUESTIONS_PUBLISH_FAILED is posted for any other status, for a JSON parse error, and for a
	 * failed request. Both close the loading dialog opened in
	 * onClick, so every outcome dismisses it.
	 */
	public void onEventMainThread(QuestionsEvents event) {
		
		switch (event.getType()) {
		
		case EventsConfig.QUESTIONS_PUBLISH_SUCESS:
			DialogUtil.cancleLoadingDialog(this);
			// Only success leaves the screen; on failure the activity stays with the typed text
			// intact, so the user can retry.
			finish();
			break;
		case EventsConfig.QUESTIONS_PUBLISH_FAILED:
			DialogUtil.cancleLoadingDialog(this);
			ToastUtil.showErrorToast(this, "问题发布失败");
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.questions_new_back:
			// Hides the keyboard using the clicked view's window token before leaving.
			InputMethodManager imm = (InputMethodManager) getSystemService(
				      INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			finish();
			break;
		case R.id.questions_new_publish:
			String inputStr = editTitle.getText().toString();
			
			// Only space characters are removed: a title of ten spaces becomes "" and is refused,
			// but tabs or newlines are not stripped and would pass.
			if(inputStr.replace(" ", "").equals("")){
				ToastUtil.showNoticeToast(this, "问题不能全为空格");
			}else{
				DialogUtil.showChooseDialog(this, "确认发布？", "取消", "确认", new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Cancel just closes the dialog; nothing is sent.
						DialogUtil.cancleChooseDialog(QuestionsNewActivity.this);
					}
					}, new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Sends the request, then swaps the confirm dialog for the loading dialog.
						// The loading dialog stays up until the publish result is handled.
						HttpPostQuestionPublish();
						DialogUtil.cancleChooseDialog(QuestionsNewActivity.this);
						DialogUtil.showLoadingDialog(QuestionsNewActivity.this);
					}
					});
			
			}
			

			
			break;
		default:
			break;
		}
	}
	
	//请求 发布问题
	public void HttpPostQuestionPublish() {
		
		// The values are read when the user confirms, not when publish was first tapped. tag_ids
		// is the raw text of the tag field.
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		params.put("title", editTitle.getText().toString());
		params.put("content", editContent.getText().toString());
		params.put("tag_ids", editTag.getText().toString());
		
		String url=UrlConfig.QUESTIONS_PUBLISH;
		// Sent as a GET, so the parameters go out in the query string.
		client.get(url, params, new AsyncHttpResponseHandler(){
	
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					// Decodes the body with the platform default charset.
					String json=new String(arg2);
					// Strips a leading byte order mark, which JSONObject would otherwise fail to
					// parse and turn into a QUESTIONS_PUBLISH_FAILED.
					if(json.startsWith("\ufeff")){//bom头
						json=json.substring(1);
					}
					Log.e("QUESTIONS_PUBLISH", json);
					JSONObject obj=new JSONObject(json);
					// A missing "status" key throws JSONException and takes the catch branch, so
					// it is also reported as a failure.
					if ("200".equals(obj.getString("status"))) {
						EventBus.getDefault().post(
								new QuestionsEvents(EventsConfig.QUESTIONS_PUBLISH_SUCESS));
					} 
					else  {
						EventBus.getDefault().post(
								new QuestionsEvents(EventsConfig.QUESTIONS_PUBLISH_FAILED));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().post(
							new QuestionsEvents(EventsConfig.QUESTIONS_PUBLISH_FAILED));
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Network errors and non-2xx replies both end here and produce the same failure
				// event as a bad status.
				EventBus.getDefault().post(new QuestionsEvents(EventsConfig.QUESTIONS_PUBLISH_FAILED));
			}
			
		});
			
	}
}
