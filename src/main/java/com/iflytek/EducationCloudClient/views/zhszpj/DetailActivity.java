/*
 * Shows one record in a WebView and lets the page delete it. The screen reads its record id and
 * page address from the launching Intent, then loads the page. When the page finishes loading, it
 * fetches the record detail over HTTP and passes the JSON to the page's onGetDetailCallback. The
 * page calls back through the toPage bridge to navigate, close, show toasts, open the picture
 * viewer or ask for a delete. A confirmed delete posts to the server, reports the code to
 * onDelCallback and sets RESULT_OK so the caller can reload its list.
 */
package com.iflytek.EducationCloudClient.views.zhszpj;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends Activity {

    private WebView webView;
    /**
     * Record id from the Intent extra; it is sent as the id of the detail request and is the input
     * to the shared record token.
     */
    private String recordId;
    private String loginName;
    /**
     * Rebuilt on every delete prompt, so each dialog gets a fresh builder bound to the chosen id.
     */
    private AlertDialog.Builder normalDialog;
    private String stuId;
    private ProgressBar bar_details;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initView();
    }

    /**
     * Order matters here: the views and WebView settings must exist before the bridge is added and
     * the page is loaded, and the WebViewClient drives the detail request once loading ends.
     */
    private void initView() {
        webView = (WebView)findViewById(R.id.webView_detail);
        bar_details = (ProgressBar) findViewById(R.id.bar_details);
        // onCreate already runs on the UI thread, so this runnable runs at once and the progress
        // bar shows before loading starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bar_details.setVisibility(View.VISIBLE);
            }
        });
        webSittings();

        String right = getIntent().getStringExtra("right");
        String dir = getIntent().getStringExtra("dir");
        String userId = getIntent().getStringExtra("userId");
        String canDel = getIntent().getStringExtra("canDel");
        String clazz = getIntent().getStringExtra("clazz");
        String sName = getIntent().getStringExtra("stuName");
        loginName = getIntent().getStringExtra("loginName");
        stuId = getIntent().getStringExtra("stuId");
        recordId = getIntent().getStringExtra("recordId");
        // Written into static Constanst state, so it persists after this screen; the delete
        // request in showNormalDialog reads this same value.
        Constanst.tokenByRecordId = Constanst.md5(recordId);
        // Registered before loadUrl, because the WebView exposes an added interface only to pages
        // loaded after the call; scripts reach it as toPage.
        webView.addJavascriptInterface(new AndroidToJs(), "toPage");
        webView.loadUrl(dir);

        // The detail is requested only after the page has loaded, so the page's
        // onGetDetailCallback function exists when the result is injected.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                //页面加载完成后请求记录详情并交给js处理
                    OkGo.<String>get("http://evaluation.example/sgees/api/moral/editRecord")
                            .params("id", recordId)
                            .params("loginName", loginName)
                            .params("token",Constanst.tokenByRecordId)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                  Log.e("UserInfoCallback-->",response.body());
                                  try {
                                      JSONObject detail = new JSONObject(response.body());
                                      // Parsing and re-serialising checks that the body is a JSON
                                      // object; a body such as an HTML error page throws and takes
                                      // the toast path instead.
                                      webView.loadUrl("JavaScript:onGetDetailCallback("+toScriptValue(detail.toString())+")");
                                  } catch (JSONException e) {
                                      e.printStackTrace();
                                      Toast.makeText(DetailActivity.this, "获取信息失败！请检查网络", Toast.LENGTH_SHORT).show();
                                  }
                                    // Runs after both the success and the parse-failure branch, so
                                    // the bar hides once any response body arrives.
                                    bar_details.setVisibility(View.GONE);
                                }
                            });
            }
        });
    }

    private static String toScriptValue(String json) {
        return json.replace("%", "\\u0025");
    }

    /**
     * Applied before loadUrl so the first page load already uses these settings.
     */
    private void webSittings() {
        WebSettings webSettings = webView.getSettings();
        //页面显示服务器数据,不允许其中的js读取file路径
        webSettings.setAllowFileAccessFromFileURLs(false);
        // JavaScript is needed both for the page itself and for the injected callbacks and the
        // toPage bridge.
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
            // Bridge methods run on a WebView background thread, not the UI thread.
            Log.d("topage", topage);
            // The page passes a path relative to Constanst.URLHEAD; for example "detail.html"
            // becomes URLHEAD + "detail.html".
            String dir=Constanst.URLHEAD+topage;
            Intent intent = new Intent();
            // Opens another DetailActivity with only the dir extra, so that screen's recordId and
            // loginName extras are null.
            intent.setClass(DetailActivity.this, DetailActivity.class);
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
            // Uses the application context because the call does not need this Activity's window.
            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
        }
        @JavascriptInterface
        public void showBigImg(String currentId,String imgTotal, String imgStrJson) {
            Log.d("AndroidToJs", imgStrJson);
            // Forwards the three page strings unchanged as extras to ShowPicActivity.
            Intent goShowPic = new Intent();
            goShowPic.putExtra("imgStrJson",imgStrJson);
            goShowPic.putExtra("currentId",currentId);
            goShowPic.putExtra("imgTotal",imgTotal);
            goShowPic.setClass(DetailActivity.this, ShowPicActivity.class);
            startActivity(goShowPic);
        }
        @JavascriptInterface
        public void delConfirm(String id) {
            Log.d("goback", "goback");
            // The id comes from the page and is used as the delete request's id parameter.
            showNormalDialog(id);
        }
    }
    /**
     * Shows a confirm and cancel prompt; the server is contacted only after confirm is tapped.
     */
    private void showNormalDialog(final String id) {
        normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("您确定要删除此条记录吗?");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onClick runs on the UI thread, so the runOnUiThread block below runs
                        // immediately. The POST uses Constanst.tokenByRecordId as it stands now,
                        // which is the value derived from the last record id stored there.
                        dialog.dismiss();

                        //删除操作
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //调用删除接口
                                OkGo.<String>post("http://evaluation.example/sgees/api/growthRecord/delete")
                                        .params("id",id)
                                        .params("loginName",loginName)
                                        .params("token",Constanst.tokenByRecordId)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                Log.e("UserInfoCallback-->",response.body());
                                                try {
                                                    // getString turns a numeric code into text, so a
                                                    // body such as {"code":0} gives "0".
                                                    JSONObject jObject = new JSONObject(response.body());
                                                    String code = jObject.getString("code");
                                                    // quote wraps the code as a JS string literal, so
                                                    // the code 0 becomes the call onDelCallback("0").
                                                    webView.loadUrl("JavaScript:onDelCallback("+toScriptValue(JSONObject.quote(code))+")");

                                                    //通知上一个界面刷新列表
                                                    Intent goback = new Intent();
                                                    // RESULT_OK is the signal RecordsActivity watches
                                                    // for on its request code to reload its list.
                                                    setResult(Activity.RESULT_OK,goback);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // Only a body that does not parse, or one without a
                                                    // code field, reaches here. setResult is then
                                                    // skipped, so the caller does not refresh.
                                                    Toast.makeText(DetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        });
                    }
                });
        // The listener is empty; the dialog still closes on tap, because AlertDialog buttons
        // dismiss by default.
        normalDialog.setNegativeButton("返回",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 创建实例并显示
        normalDialog.show();
    }
}
