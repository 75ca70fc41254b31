/*
 * Teacher-facing student list. It loads the bundled students.html into a WebView, fetches the
 * teacher's user info once the page finishes, and passes that info to onGetUserInfoCallback. The
 * page then requests a class's students through getStudentList on the "toPage" bridge. The
 * response goes to onGetStudentListCallback while a progress bar covers the wait. goToPage opens
 * RecordsActivity or SearchActivity with the login name and user id, and timestamps from page load
 * and each class change are logged when a list arrives.
 */
package com.iflytek.EducationCloudClient.views.zhszpj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * StudentActivity,学生界面Activity
 */
public class StudentActivity extends Activity {
    public String TAG = "path--->";
    public WebView webView;
    public ProgressBar stuBar;
    public String loginName;
    public String userId;
    private EduApplication app;
    /**
     * begin is set when the page finishes loading and end when a student list arrives. Both are
     * used only for the timing logs.
     */
    private String begin;
    private String end;
    /**
     * Created in onPageFinished, so getStudentList depends on the page having finished loading at
     * least once.
     */
    private SimpleDateFormat format;
    private Context context;
    public String right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student);
        initView();
    }

    /**
     * 初始化数据的地方老师以及对应班级
     */
    public void initView() {
        // loginName and userId come from the application's user info and are reused for every
        // request and every navigation intent.
        app = (EduApplication) getApplicationContext();
        loginName = app.getUserInfo().getLogin();
        userId = app.getUserInfo().getCyuid();
        webView = (WebView) findViewById(R.id.webView_student);
        stuBar = (ProgressBar) findViewById(R.id.bar_student);
        //角色为空表示该账号未设置班级
        right = Constanst.role;
        // Only an empty-string role stops here. A null role falls through to the else branch and
        // loads the page.
        if ("".equals(right)) {
            Toast.makeText(this, "该账号未设置班级", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stuBar.setVisibility(View.VISIBLE);
                }
            });
            webViewSettings();
            //本地界面路径
            String dir = "file:///android_asset/students.html";
            //topage goToPage和getStudentList
            webView.addJavascriptInterface(new AndroidToJs(), "toPage");
            webView.loadUrl(dir);
            //设置不用系统浏览器打开,直接显示在当前Webview
            webView.setWebViewClient(new WebViewClient() {
                //加载完调用该方法
                @Override
                public void onPageFinished(WebView view, String url) {
                    // format and begin are reassigned on every finished load, which marks the
                    // start time for the page-initialisation log.
                    format = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS");
                    begin = format.format(new Date());
                    OkGo.<String>get("http://evaluation.example/sgees/api/getUserInfo")
                            .params("loginName", loginName)
                            .params("token", Constanst.tokeByLoginName)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    Log.e("UserInfoCallback-->", response.body());
                                    // The body is always passed as a quoted JavaScript string, so
                                    // the page receives text rather than a parsed object, even
                                    // when the body is JSON.
                                    webView.loadUrl("JavaScript:onGetUserInfoCallback(" + JSONObject.quote(response.body()) + ")");
                                }
                            });
                }
            });
        }
    }

    public void webViewSettings() {
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Jelly Bean,页面显示服务器数据,不允许其中的js读取file路径
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        //启用javascript
        webSettings.setJavaScriptEnabled(true);
        //适应屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }


    public class AndroidToJs {
        //定义JS需要调用的方法
        //被JS调用的方法必须加入@JavascriptInterface注解
        @JavascriptInterface
        public void goToPage(String topage) {
            // Example: topage "records.html?stuId=7" gives dir = URLHEAD +
            // "records.html?stuId=7&loginName=<loginName>&userId=<userId>", and RecordsActivity
            // also receives stuId as extracted by getValueByName. A page containing "search.html"
            // goes to SearchActivity without stuId. Only these two names choose a target class.
            String _stuId = Constanst.getValueByName(topage, "stuId");
            Log.d("topage", topage);
            String dir = Constanst.URLHEAD + topage + "&loginName=" + loginName + "&userId=" + userId;
            Intent intent = new Intent();
            intent.putExtra("userId", userId);
            intent.putExtra("loginName", loginName);
            //带着学生id到照片记录界面
            if (topage.contains("records.html")) {
                intent.putExtra("stuId", _stuId);
                intent.setClass(StudentActivity.this, RecordsActivity.class);
            }else if(topage.contains("search.html")) {
                intent.setClass(StudentActivity.this, SearchActivity.class);
            }
            intent.putExtra("dir", dir);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goback() {
            Log.d("goback", "goback");
            finish();
        }

        @JavascriptInterface
        public void popTips(String tips) {
            Log.d("popTips", "popTips");
            Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void getStudentList(String classId) {
            // Bridge methods are called off the UI thread, so showing the bar is posted with
            // runOnUiThread. The isShown check skips the post when the bar is already visible.
            if (!stuBar.isShown()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stuBar.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Marks the start of this class change for the timing log that is written on success.
            final String changeClasstime = format.format(new Date());
            Log.d("getStudentList", "getStudentList");
            HttpHeaders headers = new HttpHeaders();
            // Besides loginName and the token, the request sends the session id as a JSESSIONID
            // header and userId as teacherId.
            OkGo.<String>get("http://evaluation.example/sgees/api/listStudentByCharge")
                    .headers("JSESSIONID", Constanst.jsessionId)
                    .params("loginName", loginName)
                    .params("classId", classId)
                    .params("teacherId", userId)
                    .params("token", Constanst.tokeByLoginName)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.e("UserInfoCallback-->", response.body());
                            end = format.format(new Date());
                            Log.e("页面初始化时间--->", begin + "-" + end);
                            Log.e("更换班级时间--->", changeClasstime + "-" + end);
                            webView.loadUrl("JavaScript:onGetStudentListCallback(" + JSONObject.quote(response.body()) + ")");
                            // The bar is hidden in onSuccess here and also in onError, so a
                            // finished request hides it either way.
                            stuBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Response<String> response) {
                            stuBar.setVisibility(View.GONE);
                            Toast.makeText(StudentActivity.this, "获取信息失败！请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
