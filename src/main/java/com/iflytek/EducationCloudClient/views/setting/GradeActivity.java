/*
 * Lets the user pick a grade for the subject passed in by the caller, then saves the pair to the
 * server. The grade names and their codes are two parallel static lists, and they must be set
 * through setListGrade before the activity starts. A tap marks the row, sends the codes in a GET
 * request and shows a loading dialog. On a positive reply the shared UserInfo takes the new
 * subject and grade and the screen closes. Every failing path closes the dialog and shows an error
 * toast.
 */
package com.iflytek.EducationCloudClient.views.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.SubjectAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeActivity extends BaseActivity  {
    /**
     * Static so they can be filled before the activity exists. Position i in listGrade must
     * describe the same grade as position i in listGradeCode, because a tapped row indexes both
     * lists.
     */
    private static List<String> listGrade;
    private static List<String> listGradeCode;
    private ListView listView;
    private SubjectAdapter adapter;
    private UserInfo userInfo;
    private EduApplication app;
    private AsyncHttpClient client;
    private String subject;
    private String subjectCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grade_layout);
        app = (EduApplication) getApplicationContext();
        userInfo = app.getUserInfo();
        client = app.getClient();
        // Display name of the subject; subjectCode is what gets sent. The name is written to
        // UserInfo only after the server accepts the change.
        subject = getIntent().getStringExtra("subject");
        subjectCode = getIntent().getStringExtra("subjectcode");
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
        listView = (ListView) findViewById(R.id.grade_list);
        // The highlighted row is the index of the user's current grade: grade "G2" in
        // ["G1","G2","G3"] gives 1. A grade not in the list gives -1.
        adapter = new SubjectAdapter(this, listGrade, listGrade.indexOf(userInfo.getGrade()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCurrent(position);
                adapter.notifyDataSetChanged();
                // The request is started before the dialog is shown, but its callback runs later,
                // so the dialog is already up before any reply can cancel it.
                ModifyInfo(position);
                DialogUtil.showLoadingDialog(GradeActivity.this);
            }
        });
    }

    public static void setListGrade(List<String> grade, List<String> code){
        listGrade = grade;
        listGradeCode = code;
    }

    private void ModifyInfo(final int position){
        RequestParams params = new RequestParams();
        params.put("mid",userInfo.getUid());
        params.put("subject",subjectCode);
        params.put("grade",listGradeCode.get(position));
        // Sends the user id, the subject code and the grade code at the tapped position. The reply
        // is JSON with a boolean "status".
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
                        DialogUtil.cancleLoadingDialog(GradeActivity.this);
                        SubjectActivity.kill();
                        finish();
                        // finish() does not stop this callback, so UserInfo is still updated.
                        // Screens that re-read UserInfo on resume, such as InfoActivity, then show
                        // the new subject and grade.
                        userInfo.setSubject(subject);
                        userInfo.setGrade(listGrade.get(position));
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    } else {
                        ToastUtil.showErrorToast(GradeActivity.this, "修改失败");
                        DialogUtil.cancleLoadingDialog(GradeActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showErrorToast(GradeActivity.this, "修改失败");
                    DialogUtil.cancleLoadingDialog(GradeActivity.this);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.showErrorToast(GradeActivity.this,"修改失败");
                DialogUtil.cancleLoadingDialog(GradeActivity.this);
            }
        });
    }



}
