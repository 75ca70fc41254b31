/*
 * Shows a grid of remotely listed applications and either launches an installed one or downloads
 * and installs its APK. getAppInfo fills appinfolist, which the grid adapter shares, then posts an
 * event whose main-thread handler refreshes the grid. A click on a missing app starts myThread; it
 * streams the file to external storage and reports progress to mHandler through numbered messages.
 * mHandler updates the clicked cell's text and bar and calls alert to open the installer. The
 * volatile ondown field links the two threads: it is -1 when no download is active, and setting it
 * back to -1 stops the loop.
 */
package com.iflytek.EducationCloudClient.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.AppAdapter;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.models.AppInfoModel;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.views.RegulationStatView;
import com.iflytek.EducationCloudClient.views.TeachingNotificationView;
import com.iflytek.EducationCloudClient.views.zhszpj.Constanst;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationFragment extends Fragment {
    private static String TAG = "ApplicationFragment";
    /**
     * This list object is handed to AppAdapter in init, so getAppInfo clears and refills it in
     * place and only then notifies the adapter.
     */
    private ArrayList<AppInfoModel> appinfolist = new ArrayList<AppInfoModel>();
    private EduApplication app;
    private MyGridView grid;
    private AppAdapter appAdapter;
    private View fragmentview;
    private ProgressBar app_bar;
    private TextView app_text;
    private ConnectivityManager conMan;
    /**
     * Progress bar maximum; mHandler overwrites it from arg1 of each message, and only code 0
     * messages put the content length there.
     */
    private int max;
    /**
     * Bytes received so far; mHandler adds to it for known-length downloads, and myThread adds to
     * it directly when the length is unknown.
     */
    private volatile int nowSize;
    /**
     * Grid position being downloaded, or -1 when idle; only one download may run, and myThread
     * polls this to stop early.
     */
    private volatile int ondown = -1;
    private Context context;
    /**
     * url and fileName are set just before myThread starts and read by it and by alert, so they
     * describe the single current download.
     */
    private String url = "";
    private String fileName = "";
    /**
     * The cell's original label, restored by code 3 after an unknown-length download replaced it
     * with a size readout.
     */
    private String itemtitle;
    private AsyncHttpClient client;
    private ImageView fragment_app_jgtj;
    private ImageView fragment_app_jybg;
    private RelativeLayout fa_rl_top;
    
    private String loginName;
    private String userId;
    /**
     * Role string from the evaluation service, also copied into Constanst.role for other screens.
     */
    public String roleName;
    /**
     * The two header images open their own activities; they are only reachable when fa_rl_top is
     * made visible in onCreateView.
     */
    private OnClickListener buttonClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fragment_app_jybg:
                    Intent intanTN = new Intent(context, TeachingNotificationView.class);
                    context.startActivity(intanTN);
                    break;
                case R.id.fragment_app_jgtj:
                    Intent inTJ = new Intent(context, RegulationStatView.class);
                    context.startActivity(inTJ);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers with EventBus before getAppInfo so that the success event posted from the HTTP
     * callback is received; onDestroyView removes the registration.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentview = inflater.inflate(R.layout.fragment_application, container, false);
        context = inflater.getContext();
        app = (EduApplication) context.getApplicationContext();
        EventBus.getDefault().register(this);
        init(fragmentview);
        client = app.getClient();

        conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        getAppInfo();
        // With no user info loaded the header row keeps its layout default; otherwise it is shown
        // only for the one role compared here.
        if (app.getUserInfo() != null) {
            if ("教研员".equals(app.getUserInfo().getRole())) {
                fa_rl_top.setVisibility(View.VISIBLE);
            } else {
                fa_rl_top.setVisibility(View.GONE);
            }
        }
        return fragmentview;
    }

    /**
     * Must run before getAppInfo, because the adapter has to be bound to appinfolist before the
     * list is filled.
     */
    public void init(View fragment) {
        grid = (MyGridView) fragment.findViewById(R.id.grid);
        appAdapter = new AppAdapter(context, appinfolist);
        grid.setAdapter(appAdapter);
        grid.setOnItemClickListener(gridItemClickListener);
        fragment_app_jybg = (ImageView) fragment.findViewById(R.id.fragment_app_jybg);
        fragment_app_jybg.setOnClickListener(buttonClick);
        fragment_app_jgtj = (ImageView) fragment.findViewById(R.id.fragment_app_jgtj);
        fragment_app_jgtj.setOnClickListener(buttonClick);
        fa_rl_top = (RelativeLayout) fragment.findViewById(R.id.fa_rl_top);
    }

    /**
     * Main-thread sink for myThread's messages: 0 chunk read, 1 known-length done, 2 unknown
     * length started, 3 unknown-length done, 4 size in whole MB, 5 size in tenths of MB, 7 reset
     * cell, 8 user cancelled, 9 failure.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint({"NewApi", "SdCardPath"})
        public void handleMessage(Message msg) {
            // app_bar is assigned only when a download starts, so messages that arrive before any
            // download are ignored.
            if (app_bar != null) {
                max = msg.arg1;
                app_bar.setMax(max);
                if (msg.what == 0) {
                    if (ondown > -1) {
                        app_text.setVisibility(View.GONE);
                        app_bar.setVisibility(View.VISIBLE);
                        // arg2 is the chunk size, so the bar advances cumulatively; with a length
                        // of 1,000,000 and two 131,072-byte chunks it shows 262,144.
                        nowSize = nowSize + msg.arg2;
                        app_bar.setProgress(nowSize);
                    } else {
                        // A progress message that arrives after cancellation turns into a code 7
                        // reset instead of redrawing the bar.
                        Message temp = new Message();
                        temp.what = 7;
                        mHandler.sendMessage(temp);
                    }
                } else if (msg.what == 1) {
                    ondown = -1;
                    alert();
                    nowSize = 0;
                } else if (msg.what == 2) {
                    if (ondown > -1) {
                        app_bar.setVisibility(View.GONE);
                        app_text.setVisibility(View.VISIBLE);
                        app_text.setText("正在下载");
                    } else {
                        Message temp = new Message();
                        temp.what = 7;
                        mHandler.sendMessage(temp);
                    }
                } else if (msg.what == 3) {
                    app_text.setText(itemtitle);
                    ondown = -1;
                    alert();
                    nowSize = 0;
                } else if (msg.what == 4) {
                    if (ondown > -1) {
                        app_text.setText("下载" + msg.arg1 + "M");
                    } else {
                        Message temp = new Message();
                        temp.what = 7;
                        mHandler.sendMessage(temp);
                    }
                } else if (msg.what == 5) {
                    if (ondown > -1) {
                        app_text.setText("下载" + msg.arg1 / 10f + "M");
                    } else {
                        Message temp = new Message();
                        temp.what = 7;
                        mHandler.sendMessage(temp);
                    }
                } else if (msg.what == 7) {
                    ondown = -1;
                    app_text.setVisibility(View.VISIBLE);
                    app_bar.setVisibility(View.GONE);
                } else if (msg.what == 8) {
                    ToastUtil.showNoticeToast(context, "您已取消下载");
                    ondown = -1;
                    app_text.setVisibility(View.VISIBLE);
                    app_bar.setVisibility(View.GONE);
                    nowSize = 0;
                } else if (msg.what == 9) {
                    ToastUtil.showErrorToast(context, "下载应用失败" + "\n" + "请尝试重新下载");
                    ondown = -1;
                    app_text.setVisibility(View.VISIBLE);
                    app_bar.setVisibility(View.GONE);
                    nowSize = 0;
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Installed apps are launched directly; otherwise the click either starts a download, offers
     * to stop the current one, or refuses because another position is busy.
     */
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
            // Installation is judged only by the package name; the class name is used only to
            // build the launch intent.
            if (isAvilible(context, appinfolist.get(position).getCompPKG())) {
                try{
                    Intent i = new Intent();
                    // An explicit component intent; a missing or renamed activity class throws
                    // here and is reported as a launch failure.
                    i.setComponent(new ComponentName(appinfolist.get(position).getCompPKG(),
                            appinfolist.get(position).getCompCLS()));
                    startActivity(i);
                }catch (Exception e){
                    ToastUtil.showNoticeToast(context,"启动应用失败"+"\n"+"请尝试重新安装");
                    e.printStackTrace();
                }

            } else {
                // Only when idle; ondown being set here is what routes later clicks to the
                // stop-or-busy branch.
                if (ondown == -1) {
                    DialogUtil.showChooseDialog(context, "您还没有安装此应用哦~" + "\n" + "快点击下载吧"
                            , "取消", "下载", new OnClickListener() {
                                @Override
                                public void onClick (View view){
                                    DialogUtil.cancleChooseDialog(context);
                                }
                            }, new OnClickListener() {
                                @Override
                                public void onClick (View temp){
                                    DialogUtil.cancleChooseDialog(context);
                                    //判断wifi是否打开
                                    if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ||
                                            conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING) {
                                        //wifi开启
                                        ondown = position;
                                        url = appinfolist.get(position).getDownloadURL();
                                        // getName keeps only the last path segment of the app
                                        // name, so "a/b" becomes "/b.apk" under the download
                                        // directory.
                                        fileName = "/" + new File(appinfolist.get(position).getAppName()).getName() + ".apk";
                                        // The views are taken from the clicked cell, so progress
                                        // is drawn in that cell only.
                                        app_text = (TextView) v.findViewById(R.id.text);
                                        app_bar = (ProgressBar) v.findViewById(R.id.progress);
                                        itemtitle = app_text.getText().toString();
                                        // Fields are set before the thread starts, because
                                        // myThread reads url and fileName when it runs.
                                        new myThread().start();
                                    } else {
                                        // Both branches start the download the same way; the only
                                        // difference is this extra confirmation.
                                        DialogUtil.showChooseDialog(context, "在当前网络环境下下载可能会产生流量费用哦，确定继续吗？", "取消下载", "继续下载", new OnClickListener() {
                                            @Override
                                            public void onClick (View view){
                                                DialogUtil.cancleChooseDialog(context);
                                            }
                                        }, new OnClickListener() {
                                            @Override
                                            public void onClick (View view){
                                                DialogUtil.cancleChooseDialog(context);
                                                ondown = position;
                                                url = appinfolist.get(position).getDownloadURL();
                                                fileName = "/" + new File(appinfolist.get(position).getAppName()).getName() + ".apk";
                                                app_text = (TextView) v.findViewById(R.id.text);
                                                app_bar = (ProgressBar) v.findViewById(R.id.progress);
                                                itemtitle = app_text.getText().toString();
                                                new myThread().start();
                                            }
                                        });
                                    }

                                }
                            }
                    );
                } else {
                    // Clicking the cell that is downloading offers to cancel it; cancelling posts
                    // code 8 rather than touching the thread.
                    if (ondown == position) {
                        DialogUtil.showChooseDialog(context, "应用下载中，您确定要停止下载么？", "停止下载", "继续下载", new OnClickListener() {
                            @Override
                            public void onClick (View temp){
                                DialogUtil.cancleChooseDialog(context);
                                Message tempm = new Message();
                                tempm.what = 8;
                                mHandler.sendMessage(tempm);
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick (View temp){
                                DialogUtil.cancleChooseDialog(context);
                            }
                        });
                    } else {
                        // Any other uninstalled cell is refused while ondown holds a different
                        // position.
                        ToastUtil.showNoticeToast(context, "另一个任务正在下载中" + "\n" + "请等待其下载完成");
                    }
                }
            }
        }
    };

    //下载线程
    public class myThread extends Thread {
        /**
         * Writes to a fixed APK path on external storage and reports progress to mHandler; it ends
         * on completion, on any exception, or once ondown becomes -1.
         */
        public void run() {
            // mkdir creates only the last path level, so each directory level is created in turn
            // from the top down.
            File rootFile = new File(Environment.getExternalStorageDirectory(), "/iflytek");
            if (!rootFile.exists() && !rootFile.isDirectory()) {
                rootFile.mkdir();
            }
            File rootFile1 = new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud");
            if (!rootFile1.exists() && !rootFile1.isDirectory()) {
                rootFile1.mkdir();
            }
            File rootFile2 = new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud/DownloadApks");
            if (!rootFile2.exists() && !rootFile2.isDirectory()) {
                rootFile2.mkdir();
            }

            File file = new File(Environment.getExternalStorageDirectory() + "/iflytek/EduCloud/DownloadApks/" + fileName);
            // An older file with the same name is removed first so that stale bytes cannot remain
            // after a shorter download.
            if (file.exists()) {//如果文件已存在删除旧文件
                file.delete();
            }
            InputStream is = null;
            RandomAccessFile raf = null;
            try {
                URL myUrl = new URL(url);
                URLConnection conn = myUrl.openConnection();
                // Only the connect step is limited to five seconds; reads have no timeout set
                // here.
                conn.setConnectTimeout(5 * 1000);
                conn.connect();
                is = conn.getInputStream();
                int len = conn.getContentLength();
                // Mode "rwd" writes file content to storage synchronously on each write.
                raf = new RandomAccessFile(Environment.getExternalStorageDirectory()
                        + "/iflytek/EduCloud/DownloadApks/" + fileName, "rwd");
                byte[] buf = new byte[1024 * 128];
                int readSize = 0;
                // getContentLength returns -1 when the server gives no length, which selects the
                // text-only branch below.
                if (len > 0) {
                    //为进度条设定最大值
                    while ((readSize = is.read(buf)) != -1 && ondown != -1) {
                        raf.write(buf, 0, readSize);
                        Message temp = new Message();
                        temp.arg1 = len;
                        temp.what = 0;
                        temp.arg2 = readSize;
                        mHandler.sendMessage(temp);
                    }
                    // No completion message after a cancel, so the installer is only opened for
                    // downloads that were not cancelled.
                    if (ondown > -1) {
                        Message temp = new Message();
                        temp.what = 1;
                        mHandler.sendMessage(temp);
                    }
                } else {
                    Message temp = new Message();
                    temp.what = 2;
                    mHandler.sendMessage(temp);
                    while ((readSize = is.read(buf)) != -1 && ondown != -1) {
                        raf.write(buf, 0, readSize);
                        nowSize = nowSize + readSize;
                        Message temp2 = new Message();
                        // Above 10 MB whole megabytes are shown, for example 15,728,640 bytes /
                        // 1,048,576 = 15.
                        if (nowSize > 1024 * 1024 * 10) {
                            int intsize = nowSize / (1024 * 1024);
                            temp2.what = 4;
                            temp2.arg1 = intsize;
                        } else {
                            // Below that, 104857 is about a tenth of a megabyte: 5,242,880 bytes
                            // gives 50, which code 5 shows as 5.0.
                            int intsize = nowSize / (104857);
                            temp2.what = 5;
                            temp2.arg1 = intsize;
                        }
                        mHandler.sendMessage(temp2);
                    }
                    if (ondown > -1) {
                        temp = new Message();
                        temp.what = 3;
                        mHandler.sendMessage(temp);
                    }
                }
            } catch (final Exception e) {
                // Every failure is reported the same way; the partly written file is left on disk.
                Message temp = new Message();
                temp.what = 9;
                mHandler.sendMessage(temp);
            } finally {
                try {
                    if (is != null) is.close();
                    if (raf != null) raf.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView so that events are not delivered to a
        // fragment whose view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 异步接收消息
     * @param event
     */
    public void onEventAsync(BaseEvents event) throws IOException {
        switch (event.getType()) {
            case 0:
                break;
        }
    }

    /**
     * 同步接收消息
     * @param event
     */
    public void onEventMainThread(BaseEvents event) {
        switch (event.getType()) {
            // Runs on the main thread, so the adapter can safely redraw from the list that the
            // HTTP callback refilled.
            case EventsConfig.GET_APP_SUCCESS:
                appAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing without a network. The callback rebuilds the app list, starts a second request
     * for the user's evaluation role, and posts GET_APP_SUCCESS without waiting for that role
     * request.
     */
    public void getAppInfo() {
        if (Util.isWithNet(context)) {
            String url = "http://apps.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=getAppList";
            app.getClient().get(url, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_APP_FAIL));
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        // Cleared only after the response parses as an array, so a malformed body
                        // leaves the previous list in place.
                        appinfolist.clear();
                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(a);
                            AppInfoModel model = new AppInfoModel();
                            model.setCompPKG(jsonObject.getString("compPKG"));
                            model.setDownloadURL(jsonObject.getString("download_url"));
                            // Entry index 3 is replaced for the two roles checked here with a
                            // local activity and fixed name, but keeps the server's package and
                            // icon.
                            if (a == 3 && ("学生".equals(app.getUserInfo().getRole()) || "老师".equals(app.getUserInfo().getRole()))) {
                                if ("学生".equals(app.getUserInfo().getRole())) {
                                    model.setAppName("成长记录");
                                    model.setCompCLS("com.iflytek.EducationCloudClient.views.zhszpj.RecordsActivity");

                                } else if ("老师".equals(app.getUserInfo().getRole())) {
                                    model.setAppName("综合素质评价");
                                    model.setCompCLS("com.iflytek.EducationCloudClient.views.zhszpj.StudentActivity");
                                }
                                model.setIconURL(jsonObject.getString("app_icon"));
                                appinfolist.add(model);
                            } else if (a == 3) {
                                continue;
                            } else {
                                model.setIconURL(jsonObject.getString("app_icon"));
                                model.setAppName(jsonObject.getString("app_name"));
                                model.setCompCLS(jsonObject.getString("compCLS"));
                                appinfolist.add(model);
                            }
                        }
                        //添加综合评价资源
                        UserInfo ui = app.getUserInfo();
                        // If the user info is null, the exception is caught below, so the success
                        // event is not posted and the grid is not refreshed.
                        loginName = ui.getLogin();
                        userId = ui.getCyuid();
                        // The token is the MD5 of the login name and is stored in Constanst for
                        // later requests.
                        Constanst.tokeByLoginName = Constanst.md5(loginName);
                        OkGo.<String>get("http://evaluation.example/sgees/api/getUserInfo")
                                .params("loginName", loginName)
                                .params("token", Constanst.tokeByLoginName)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        Log.e("userData-->", response.body());
                                        try {
                                            JSONObject object = new JSONObject(response.body());
                                            JSONObject data = object.getJSONObject("data");
                                            roleName =  data.getString("roleName");
                                            Constanst.role = roleName;
                                            // A toast appears when the role contains none of the
                                            // three substrings; the role is stored in either case.
                                            if (roleName.contains("teacher")
                                                    ||roleName.contains("classleader")
                                                    ||roleName.contains("student")) {

                                            } else {
                                                Toast.makeText(getActivity(), "您无权限访问该应用", Toast.LENGTH_SHORT).show();
                                            }
                                            Log.e("roleName-->", "onSuccess: "+roleName );

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        // Posted right after the role request is queued, so the grid refreshes
                        // whether or not that request succeeds.
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_APP_SUCCESS));
                    } catch (Exception e) {
                        // Any JSON or other exception in parsing ends up here, and only a log
                        // entry records it.
                        Log.e("Tag", "获取推荐应用数据格式错误");
                    }
                }
            });
        }
    }

    /**
     * 关键函数，完成检测应用是否安装
     */
    private boolean isAvilible(Context context, String packageName) {
        // Flag 0 asks for basic package info for every installed package, which is enough to
        // compare package names.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // A null package list gives an empty name list, so the result is false.
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }


    /**
     * Called by mHandler after a download completes; it clears the download state and shows the
     * text again, so the next click is treated as idle.
     */
    @SuppressLint({"NewApi", "SdCardPath"})
    public void alert() {//安装新应用
        ondown = -1;
        nowSize = 0;
        max = 0;
        app_text.setVisibility(View.VISIBLE);
        app_bar.setVisibility(View.GONE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Rebuilds the path from the current fileName, which must still match the file myThread
        // wrote.
        File file = new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud/DownloadApks/" + fileName);
        // A file URI with the APK MIME type makes ACTION_VIEW open the system package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
