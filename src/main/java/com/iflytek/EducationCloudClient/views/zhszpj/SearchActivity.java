/*
 * Shows a web page whose address arrives in the "dir" extra and connects it to native code. After
 * each page load finishes, it fetches the user's class list for the "loginName" extra and passes
 * the response to the page's onGetStudentListCallback. The page calls back through the object
 * registered as "toPage". Picking a student opens RecordsActivity, and the page can also close
 * this screen or show a toast.
 */
package com.iflytek.EducationCloudClient.views.zhszpj;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 检索记录界面,由StudentActivity跳转而来,显示学生列表
 */
public class SearchActivity extends Activity {
    private String userId;
    private String loginName;
    private WebView webView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initView();
    }



    private void initView() {
        //userId loginName
        userId = getIntent().getStringExtra("userId");
        loginName = getIntent().getStringExtra("loginName");
        webView = (WebView)findViewById(R.id.webView_detail);
        webSittings();
        String dir = getIntent().getStringExtra("dir");
        //选中一个学生跳页到照片记录页面
        webView.addJavascriptInterface(new AndroidToJs(), "toPage");
        webView.loadUrl(dir);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs for every finished load, so a reload fetches the list again. The token
                // is whatever Constanst.tokeByLoginName holds at that moment.
                OkGo.<String>get("http://evaluation.example/sgees/api/getUserClassList")
                        .params("loginName", loginName)
                        .params("token",Constanst.tokeByLoginName)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                Log.e("Records-->",response.body());
                                // The body is spliced into a javascript: URL, so toJsLiteral
                                // decides whether it is inserted as a literal object or array, or
                                // as a quoted string.
                                webView.loadUrl("JavaScript:onGetStudentListCallback("+toJsLiteral(response.body())+")");
                            }
                        });
            }
        });
    }

    /**
     * A body that parses as a JSON object or array is re-serialised and inserted as a JavaScript
     * literal. For example, [{"id":1}] becomes onGetStudentListCallback([{"id":1}]), so the page
     * receives a parsed array rather than text.
     */
    private static String toJsLiteral(String body) {
        try {
            Object value = new JSONTokener(body).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached for scalar JSON such as 42 or true, and for text that is not JSON at all. For
        // example, hello becomes "hello" with quotes and escapes added, so the call stays valid
        // JavaScript.
        return JSONObject.quote(body);
    }

    private void webSittings() {
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Jelly Bean,页面显示服务器数据,不允许其中的js读取file路径
            webSettings.setAllowFileAccessFromFileURLs(false);}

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
            // All three values are taken from the page's string with Constanst.getValueByName. The
            // dir extra is that same string prefixed with Constanst.URLHEAD, and RecordsActivity
            // receives both the values and dir.
            String _userId = Constanst.getValueByName(topage,"userId");
            String _loginName = Constanst.getValueByName(topage,"loginName");
            String _stuId = Constanst.getValueByName(topage,"stuId");
            Log.d("topage",topage);
            String dir = Constanst.URLHEAD+topage;
            Intent intent = new Intent();
            intent.putExtra("userId", _userId);
            intent.putExtra("loginName", _loginName);
            //带着学生id到照片记录界面
            intent.putExtra("stuId",_stuId);
            intent.setClass(SearchActivity.this,RecordsActivity.class);
            intent.putExtra("dir",dir);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goback() {
            Log.d("goback","goback");
            // Closes this screen and returns to the activity that launched it.
            finish();
        }

        @JavascriptInterface
        public void popTips(String tips) {
            Log.d("popTips","popTips");
            Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
        }
    }
}
