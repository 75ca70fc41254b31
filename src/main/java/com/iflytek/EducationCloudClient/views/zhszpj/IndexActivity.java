/*
 * Entry WebView screen that loads the bundled index.html from assets. It first makes sure a
 * "czdad" folder exists under external storage. It then exposes the toPage bridge, through which
 * the page opens the student, records or add screens or closes this one. Local file access is
 * turned on so the asset page can reach file paths.
 */
package com.iflytek.EducationCloudClient.views.zhszpj;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;

import java.io.File;

public class IndexActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        initView();
    }

    private void initView() {
        webView = (WebView)findViewById(R.id.webView_index);
        webSittings();

        // If the storage path is "/sdcard", the folder checked below is "/sdcard/czdad".
        String inPath = getInnerSDCardPath();
        String dirPath = inPath + "/czdad";
        File file = new File(dirPath);
        // mkdirs also creates any missing parent folders; when the folder already exists, nothing
        // is done.
        if (!file.exists()) {
            file.mkdirs();
        }

        String dir="file:///android_asset/index.html";
        // Added before loadUrl so the asset page can call toPage from its first load.
        webView.addJavascriptInterface(new AndroidToJs(), "toPage");
        Log.d("PATH--->", dir);
        webView.loadUrl(dir);
    }
    public String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    private void webSittings() {
        WebSettings webSettings = webView.getSettings();
        // setAllowFileAccessFromFileURLs exists only from API 16, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //允许js获取file路径
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    //h5与android交互
    public class AndroidToJs {
        //定义JS需要调用的方法，被JS调用的fangfa必须加入@JavascriptInterface注解
        @JavascriptInterface
        public void goToPage(String msg) {
            //跳转至下个页面
            String topage = msg;
            Log.d("topage", topage);
            // The new screen receives the full address, URLHEAD followed by the page path the
            // script sent.
            String dir=Constanst.URLHEAD+topage;
            Intent intent = new Intent();
            // Checked in order by substring, so a path that contains several page names opens the
            // first one that matches.
            if(topage.contains("students.html")) {
                intent.setClass(IndexActivity.this, StudentActivity.class);
            } else if(topage.contains("records.html")) {
                intent.setClass(IndexActivity.this, RecordsActivity.class);
            } else if(topage.contains("add.html")) {
                intent.setClass(IndexActivity.this, AddActivity.class);
            }
            // Every target gets the same dir extra; StudentActivity, RecordsActivity and
            // AddActivity read it to choose their page.
            intent.putExtra("dir", dir);
            startActivity(intent);
        }
        @JavascriptInterface
        public void goback() {
            //退出当前页
            Log.d("goback","goback");
            finish();
        }
        @JavascriptInterface
        public void popTips(String msg) {
            // pop提示框
            Log.d("popTips","popTips");
            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
        }
    }

}
