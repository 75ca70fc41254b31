/*
 * Edits the user's self-introduction. The current text arrives as the "resume" extra, and Save
 * sends the edited text to the profile endpoint under the field name "intro". The HTTP callback
 * never touches the screen itself; it posts a success or failure event on the default EventBus.
 * This activity is registered from onCreate to onDestroy and handles the event on the main thread.
 * It closes the dialog and then either finishes with UserInfo updated or shows an error.
 */
package com.iflytek.EducationCloudClient.views.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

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

public class ResumeActivity extends BaseActivity {
    private EduApplication app;
    private UserInfo userInfo;
    private AsyncHttpClient client;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resume_layout);
        // Registering here, before any request can start, means no result event can be missed. It
        // is paired with unregister in onDestroy so a closed screen gets no further events.
        EventBus.getDefault().register(this);
        app = (EduApplication) getApplicationContext();
        userInfo = app.getUserInfo();
        client = app.getClient();
        editText = (EditText) findViewById(R.id.edit_resume);
        String resume = getIntent().getStringExtra("resume");
        editText.setText(resume);
        // Puts the cursor after the existing text. The extra must not be null, which InfoActivity
        // ensures by passing TextView text.
        editText.setSelection(resume.length());
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is refused, so the introduction cannot be cleared from this screen.
                if(editText.getText().toString().length()>0) {
                    ModifyInfo("intro");
                    DialogUtil.showLoadingDialog(ResumeActivity.this);
                }else {
                    ToastUtil.showNoticeToast(ResumeActivity.this,"请输入内容");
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
     * EventBus calls this on the main thread for every BaseEvents posted while this activity is
     * registered. Types other than the two resume results are ignored.
     */
    public void onEventMainThread(BaseEvents events){
        switch (events.getType()){
            case EventsConfig.SETTING_MODIFY_RESUME_SUCCESS:
                DialogUtil.cancleLoadingDialog(ResumeActivity.this);
                finish();
                // Runs after finish() is requested. The EditText still holds the sent text, so
                // UserInfo gets exactly what was saved, and InfoActivity shows it on resume.
                userInfo.setIntro(editText.getText().toString());
                break;
            case EventsConfig.SETTING_MODIFY_RESUME_FAILURE:
                DialogUtil.cancleLoadingDialog(ResumeActivity.this);
                ToastUtil.showErrorToast(ResumeActivity.this,"修改失败");
                break;
        }
    }

    /**
     * The parameter becomes the request key, while the value always comes from the EditText; here
     * it is only called with "intro".
     */
    private void ModifyInfo(final String string){
        RequestParams params = new RequestParams();
        params.put("mid",userInfo.getUid());
        params.put(string,editText.getText().toString());
        client.get("http://www.edu-cloud.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=doSaveProfile",params,new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String responseString = new String(bytes);
                // strip a leading UTF-8 byte order mark
                if (responseString.startsWith("\uFEFF")) {
                    responseString = responseString.substring(1);
                }
                Log.e("MODIFY_INFO", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if(jsonObject.getBoolean("status")) {
                        // Posting events instead of calling finish here keeps all UI work inside
                        // onEventMainThread.
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.SETTING_MODIFY_RESUME_SUCCESS));
                    }else {
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.SETTING_MODIFY_RESUME_FAILURE));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new BaseEvents(EventsConfig.SETTING_MODIFY_RESUME_FAILURE));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new BaseEvents(EventsConfig.SETTING_MODIFY_RESUME_FAILURE));
            }
        });
    }
}
