/*
 * Changes the user's password. The form is first checked locally, then the old, new and repeated
 * passwords go to the server in one GET request. A reply with statusCode 1 closes every open
 * activity and starts the login screen, so the next step is a fresh login. Any other code shows
 * the server's message, and a parse or network failure shows a fixed error toast. The loading
 * dialog is shown after the request starts and is closed on every path that keeps this screen
 * open.
 */
package com.iflytek.EducationCloudClient.views.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.views.LoginActivity;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseActivity{
    private Button btnSure;
    private EditText pswOld;
    private EditText pswNew;
    private EditText pswReNew;
    private UserInfo userInfo;
    private EduApplication app;
    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_layout);
        app = (EduApplication) getApplicationContext();
        userInfo = app.getUserInfo();
        client = app.getClient();
        init();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
    }
    private void init(){
        btnSure = (Button) findViewById(R.id.password_sure);
        pswOld = (EditText) findViewById(R.id.password_old);
        pswNew = (EditText) findViewById(R.id.password_new);
        pswReNew = (EditText) findViewById(R.id.password_renew);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: old password empty, new
                // password shorter than 6, repeat shorter than 6, then mismatch. For example, new
                // "abc123" and repeat "abc124" pass both length checks and fail only the last one.
                if(pswOld.getText().toString().length()<=0){
                    ToastUtil.showNoticeToast(PasswordActivity.this,"请输入原始密码");
                    return;
                }
                if(pswNew.getText().toString().length()<6){
                    ToastUtil.showNoticeToast(PasswordActivity.this,"密码最少为6位");
                    return;
                }
                if(pswReNew.getText().toString().length()<6){
                    ToastUtil.showNoticeToast(PasswordActivity.this,"请重复新密码");
                    return;
                }
                if(!pswReNew.getText().toString().equals(pswNew.getText().toString())){
                    ToastUtil.showNoticeToast(PasswordActivity.this,"两次输入的密码不匹配");
                    return;
                }
                // Reached only after all four checks pass.
                ModifyPassword();
                DialogUtil.showLoadingDialog(PasswordActivity.this);
            }
        });
    }
    private void ModifyPassword(){
        RequestParams params = new RequestParams();
        params.put("mid",userInfo.getUid());
        params.put("oldpassword",pswOld.getText().toString());
        params.put("password",pswNew.getText().toString());
        params.put("repassword",pswReNew.getText().toString());
        // This reply carries an int "statusCode" and a "message", unlike the boolean "status"
        // returned by the profile endpoint.
        client.get("http://www.edu-cloud.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=doModifyPassword",params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String responseString = new String(bytes);
                // strip a leading UTF-8 byte order mark
                if (responseString.startsWith("\uFEFF")) {
                    responseString = responseString.substring(1);
                }
                Log.e("MODIFY_PASSWORD", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if(jsonObject.getInt("statusCode")==1) {
                        // finish() removes this screen first. killAllActivity from BaseActivity is
                        // called next, and LoginActivity is then started from this activity's
                        // context.
                        finish();
                        killAllActivity();
                        startActivity(new Intent(PasswordActivity.this,LoginActivity.class));
                    }else{
                        DialogUtil.cancleLoadingDialog(PasswordActivity.this);
                        // getString throws JSONException if "message" is absent. That falls to the
                        // catch below, which still closes the dialog and shows a toast.
                        ToastUtil.showErrorToast(PasswordActivity.this,jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.cancleLoadingDialog(PasswordActivity.this);
                    ToastUtil.showErrorToast(PasswordActivity.this,"失败");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Covers non-success HTTP replies and connection errors alike.
                DialogUtil.cancleLoadingDialog(PasswordActivity.this);
                ToastUtil.showErrorToast(PasswordActivity.this,"网络连接错误");
            }
        });
    }
}
