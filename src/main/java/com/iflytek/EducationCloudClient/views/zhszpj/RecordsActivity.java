/*
 * Lists a student's records in a WebView page and handles paging, refresh, navigation and deletion
 * for it. The login name and user id come from EduApplication, and the role comes from
 * Constanst.role. The page is chosen by role. Once it finishes loading, getData fetches page 1 and
 * injects the JSON into onGetAllRecordsCallback. The page drives later loads through the toPage
 * bridge: goRefresh reloads page 1, goPage loads more while hasDataMore holds, and hasNoDataMore
 * ends paging. Child screens are opened with request code 88, and a RESULT_OK return rebuilds this
 * screen.
 */
package com.iflytek.EducationCloudClient.views.zhszpj;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordsActivity extends Activity {

    private WebView webView;
    private String loginName;
    private String userId;
    private String dir;
    private String stuId;
    private String right;
    private EduApplication app;
    private AlertDialog.Builder normalDialog;
    /**
     * Request code passed to every child screen; onActivityResult reloads only when this code
     * comes back with RESULT_OK.
     */
    private int SHOW_SUBACTIVITY = 88;
    /**
     * Student id sent to the server. It is set to userId for the student role and to the stuId
     * extra otherwise, both after page load and on refresh.
     */
    private String postId;
    private ProgressBar bar_records;
    private int statusCode;
    private String gradeDisplay;
    private String clazz;
    /**
     * Set false by the page through hasNoDataMore; reset to true whenever page 1 is requested.
     */
    private boolean hasDataMore = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child opened through goToPage can trigger this, because all of them use
        // SHOW_SUBACTIVITY.
        if (requestCode == SHOW_SUBACTIVITY && resultCode == Activity.RESULT_OK) { // 如果是删除操作回到此界面  则刷新列表
            Log.d("调用了删除方法","调用了删除方法");
            // Re-runs setContentView and initView, so the page reloads and its finish handler
            // fetches page 1 again.
            onCreate(null);
        }
    }

    private void initView() {
        bar_records = (ProgressBar) findViewById(R.id.bar_records);
        webView = (WebView)findViewById(R.id.webView_records);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bar_records.setVisibility(View.VISIBLE);
            }
        });
        webSittings();

        // The cast relies on the application class being EduApplication; the user info gives the
        // login and the user id.
        app = (EduApplication) getApplicationContext();
        loginName = app.getUserInfo().getLogin();
        userId =app.getUserInfo().getCyuid();
        stuId = getIntent().getStringExtra("stuId");
        right = Constanst.role;
        // An empty role closes the screen before any page loads; the return keeps the rest of
        // setup from running.
        if("".equals(right)) {
            Toast.makeText(this, "该账号未设置班级", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Students always get the bundled records page; other roles load the dir from the Intent.
        if("student".equals(right)) {
            dir="file:///android_asset/records.html";
        } else {
            dir = getIntent().getStringExtra("dir");
        }

        webView.addJavascriptInterface(new AndroidToJs(), "toPage");
        webView.loadUrl(dir);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                   super.onPageFinished(view, url);
                // postId is chosen here, not earlier, so it is ready just before the first
                // request.
                if("student".equals(right)) {
                    postId =userId;
                } else {
                    postId = stuId;
                }
                //发起请求再调用js方法处理
                getData(1,false);
            }
        });
    }
    /**
     * The page is 1-based, and page 1 also re-enables paging. The flag is passed to the script as
     * a JS boolean, so isRefresh true gives onGetAllRecordsCallback({...},true).
     */
    public void getData(int page,boolean flag) {
        final boolean isRefresh = flag;
        if(page == 1) {
            //重新加载第一页，后面的页又可加载
            hasDataMore = true;
        }
        OkGo.<String>get("http://evaluation.example/sgees/api/getAllRecords")
                .params("stuId", postId)
                .params("loginName", loginName)
                .params("limit", Constanst.pageLimit)
                .params("page", page)
                .params("token",Constanst.tokeByLoginName)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // goPage turns JavaScript off while a page loads; it must be on again
                        // before the result is injected.
                        webView.getSettings().setJavaScriptEnabled(true);
                        Log.e("Records-->",response.body());
                        try {
                            JSONObject jObject = new JSONObject(response.body());
                            // optInt gives 0 when code is absent, so only an explicit -1 takes the
                            // error branch.
                            statusCode = jObject.optInt("code");
                            // A -1 code shows the server's msg and closes the screen instead of
                            // handing the data to the page.
                            if(statusCode == -1) {
                                Toast.makeText(RecordsActivity.this, jObject.optString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                // The whole response object is passed, escaped by toScriptValue,
                                // together with the refresh flag.
                                webView.loadUrl("JavaScript:onGetAllRecordsCallback(" + toScriptValue(jObject.toString()) + "," + isRefresh + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs for both branches and for a parse failure, so the bar never stays
                        // visible after a reply.
                        bar_records.setVisibility(View.GONE);
                    }

                    // Network or HTTP failure: JavaScript is re-enabled and the bar hidden, as on
                    // success, and the page's callback is not called.
                    @Override
                    public void onError(Response<String> response) {
                        webView.getSettings().setJavaScriptEnabled(true);
                        bar_records.setVisibility(View.GONE);
                        Toast.makeText(RecordsActivity.this, "获取信息失败！请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private static String toScriptValue(String json) {
        return json.replace("%", "\\u0025");
    }

    private void webSittings() {
        WebSettings webSettings = webView.getSettings();
        // This setting exists only from API 16, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //页面显示服务器数据,不允许其中的js读取file路径
            webSettings.setAllowFileAccessFromFileURLs(false);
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
            // For example "detail.html?recordId=7" becomes URLHEAD followed by that path, and is
            // passed on as dir.
            String dir = Constanst.URLHEAD + topage;
            Intent intent = new Intent();
            intent.putExtra("userId", userId);
            intent.putExtra("loginName", loginName);
            // The child screen's stuId follows the same rule as postId: the user's own id for the
            // student role, the selected student otherwise.
            if ("student".equals(right)) {
                intent.putExtra("stuId", userId);
            } else {
                intent.putExtra("stuId", RecordsActivity.this.stuId);
            }
            if (topage.contains("add.html")) {
                intent.setClass(RecordsActivity.this, AddActivity.class);
            } else if (topage.contains("detail.html")) {
                // The detail screen needs these query values as separate extras; they are read
                // from the path the page sent.
                String recordId = Constanst.getValueByName(topage, "recordId");
                String sName = Constanst.getValueByName(topage, "stuName");
                String clazz = Constanst.getValueByName(topage, "clazz");
                String canDel = Constanst.getValueByName(topage, "canDel");

                intent.putExtra("recordId", recordId);
                intent.putExtra("stuName", sName);
                intent.putExtra("clazz", clazz);
                intent.putExtra("canDel", canDel);
                intent.setClass(RecordsActivity.this, DetailActivity.class);
            }
            intent.putExtra("dir", dir);
            // Uses the request code, so a delete in DetailActivity that returns RESULT_OK reloads
            // this list.
            startActivityForResult(intent, SHOW_SUBACTIVITY);
        }

        @JavascriptInterface
        public void goback() {
            //退出当前页
            Log.d("goback", "goback");
            finish();
        }

        @JavascriptInterface
        public void popTips(String msg) {
            // pop提示框
            Log.d("popTips", "popTips");
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showBigImg(String currentId, String imgTotal, String imgStrJson) {
            Log.d("AndroidToJs", imgStrJson);
            Intent goShowPic = new Intent();
            goShowPic.putExtra("imgStrJson", imgStrJson);
            goShowPic.putExtra("currentId", currentId);
            goShowPic.putExtra("imgTotal", imgTotal);
            goShowPic.setClass(RecordsActivity.this, ShowPicActivity.class);
            startActivity(goShowPic);
        }

        @JavascriptInterface
        public void delConfirm(String id) {
            Log.d("goback", "goback");
            showNormalDialog(id);
        }

        @JavascriptInterface
        public void goRefresh() {
            // Bridge calls arrive off the UI thread, so the progress bar is shown through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bar_records.setVisibility(View.VISIBLE);
                }
            });

            // postId is reset by the same rule as after page load, so a refresh queries the same
            // student.
            if("student".equals(right)) {
                postId =userId;
            } else {
                postId =stuId;
            }
            // Reloads page 1 with isRefresh true; page 1 also sets hasDataMore again.
            getData(1,true);
        }
        @JavascriptInterface
        public void goPage(int page) {
            // Once the page has called hasNoDataMore, further page requests only show a toast
            // until page 1 is loaded again.
            if(hasDataMore) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bar_records.setVisibility(View.VISIBLE);
                        // JavaScript stays off until getData's success or error callback turns it
                        // back on.
                        webView.getSettings().setJavaScriptEnabled(false);
                    }
                });
                getData(page,false);
            } else  {
                Toast.makeText(RecordsActivity.this, "没有更多数据了...", Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * The page calls this when a load returns its last records, and goPage then stops
         * requesting.
         */
        @JavascriptInterface
        public void hasNoDataMore() {
            //没有更多数据了
              hasDataMore = false;
        }
    }

    private void showNormalDialog(final String id) {
        // The token is derived from the id being deleted and stored in shared static state before
        // the dialog appears.
        Constanst.tokenByRecordId = Constanst.md5(id);
        normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("您确定要删除此条记录吗?");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed first; the runnable then runs at once, because onClick is
                        // already on the UI thread.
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
                                                    // getString turns a numeric code into text, so
                                                    // {"code":1} gives "1".
                                                    JSONObject jObject = new JSONObject(response.body());
                                                    String code = jObject.getString("code");
                                                    // quote makes a JS string literal, so code 1 becomes
                                                    // the call onDelCallback("1"), and the page updates
                                                    // its own list.
                                                    webView.loadUrl("JavaScript:onDelCallback("+toScriptValue(JSONObject.quote(code))+")");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(RecordsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        });
                    }
                });
        // Empty listener; the button still dismisses the dialog, and no request is sent.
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
