/*
 * Shows one feed post handed over through the static setter: author name, time, round avatar, rich
 * text, an optional attachment grid, the users who liked it, and its comments. onCreate needs that
 * post to be set, registers on the EventBus, builds the comment and share dialogs, then init binds
 * the views and HttpGetComment loads the comments. Network replies never touch the list view
 * directly: the comment loader refills the shared list and posts DYNAMIC_GET_COMMENT_SUCCESS,
 * which onEventMainThread turns into notifyDataSetChanged. The toComment suffix is set by
 * whichever control opened the comment dialog and is read when the DYNAMIC_COMMENT event sends the
 * text.
 */
package com.iflytek.EducationCloudClient.views;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.DynamicCommentDetailAdapter;
import com.iflytek.EducationCloudClient.adapter.UserDynamicAttachAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.ListViewForScrollView;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.EducationCloudClient.events.DynamicEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.models.DynamicCommentModel;
import com.iflytek.EducationCloudClient.models.UserDynamicInfo;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.utilities.DynamicComment;
import com.iflytek.EducationCloudClient.utilities.InputDialogShare;
import com.iflytek.EducationCloudClient.utilities.superEdit.SpanTextView;
import com.iflytek.utilities.ToastUtil;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {
    private EduApplication app;
    private AsyncHttpClient client;
    /**
     * Static so the caller can set it through setUserDynamicInfo before the activity starts; every
     * instance reads the same post, and a posted comment changes its comment count.
     */
    private static UserDynamicInfo userDynamicInfo;
    private PullToRefreshScrollView scrollView;
    private TextView name, publishtime;
    private ImageView heardimage;
    private SpanTextView content;
    private NoScrollGridView noScrollGridView;

    private Button btnTransmit, btnLike, btnComment;
    private LinearLayout layoutLikeList, layoutComment;
    private TextView tvLike;


    private DynamicCommentDetailAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps pointing at the same object.
     */
    private List<DynamicCommentModel> list;

    private ListViewForScrollView listViewForScrollView;

    private DynamicComment dynamicCommentDialog;
    private InputDialogShare inputDialogShare;
    /**
     * Static so the keyboard helper threads can reach it; set in onCreate before either dialog can
     * open.
     */
    private static InputMethodManager imm;

    private UserInfo userInfo;

    /**
     * Query-string suffix appended to the add-comment request: a reply target taken from a tapped
     * comment, or zero ids for a top-level comment.
     */
    private String toComment;

    /**
     * Names of users who liked the post, taken from getDiggList; the like button checks it so the
     * same name is not added twice.
     */
    ArrayList<String> likeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feed is handed over only through setUserDynamicInfo; without it (e.g. recreated after
        // the process was killed) there is nothing to show
        if (userDynamicInfo == null) {
            finish();
            return;
        }

        app = (EduApplication) getApplicationContext();
        userInfo = app.getUserInfo();
        client = app.getClient();

        // Registered before the first request so the success event for the initial comment load is
        // delivered; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        dynamicCommentDialog = new DynamicComment(this, R.style.InputStyle);
        inputDialogShare = new InputDialogShare(this, R.style.InputStyle);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        init();
        // First comment load; the list stays empty until the success event arrives.
        HttpGetComment();
    }

    public static void setUserDynamicInfo(UserDynamicInfo userDynamic) {
        userDynamicInfo = userDynamic;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void init() {

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.dynamic_detail_layout);

        name = (TextView) findViewById(R.id.dynamic_detail_name);
        publishtime = (TextView) findViewById(R.id.dynamic_detail_time);
        heardimage = (ImageView) findViewById(R.id.dynamic_detail_heard_image);
        content = (SpanTextView) findViewById(R.id.dynamic_detail_count);
        noScrollGridView = (NoScrollGridView) findViewById(R.id.dynamic_detail_image_gridview);
        btnTransmit = (Button) findViewById(R.id.dynamic_btn_transmit);
        btnLike = (Button) findViewById(R.id.dynamic_btn_like);
        btnComment = (Button) findViewById(R.id.dynamic_btn_comment);
        layoutComment = (LinearLayout) findViewById(R.id.dynamic_detail_comment);
        listViewForScrollView = (ListViewForScrollView) findViewById(R.id.dynamic_detail_comment_list);
        layoutLikeList = (LinearLayout) findViewById(R.id.layout_like_list);
        tvLike = (TextView) findViewById(R.id.dynamic_detail_like_list);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.dynamic_detail_layout);

        name.setText(userDynamicInfo.getUname());
        publishtime.setText(userDynamicInfo.getPublish_time());
        DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(userDynamicInfo.getAvatar_middle(), heardimage, optionsHead);

        likeList = userDynamicInfo.getDiggList();
        // Builds a comma-joined name list with a grey total, e.g. ["A","B"] gives "A,B," then
        // "A,B" followed by the grey "共2人" count.
        if (likeList.size() > 0) {
            String like = "";
            for (int i = 0; i < likeList.size(); i++) {
                like += likeList.get(i) + ",";
            }
            // Drops the trailing comma; size > 0 guarantees the string ends with one.
            like = like.substring(0, like.length() - 1);
            like += "<font color=#999999>共" + likeList.size() + "人</font>";
            layoutLikeList.setVisibility(View.VISIBLE);
            tvLike.setText(Html.fromHtml(like));
        } else {
            layoutLikeList.setVisibility(View.GONE);
        }


        // Only has_attach equal to "1" shows the attachment grid; the text is shown in both
        // branches.
        if ("1".equals(userDynamicInfo.getHas_attach())) {
            noScrollGridView.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);

            UserDynamicAttachAdapter attachAdapter = new UserDynamicAttachAdapter(this, userDynamicInfo.getAttach());
            noScrollGridView.setAdapter(attachAdapter);
            content.setHtmlText(userDynamicInfo.getFeed_content());

        } else {
            noScrollGridView.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            content.setHtmlText(userDynamicInfo.getFeed_content());
        }
        list = new ArrayList<>();
        adapter = new DynamicCommentDetailAdapter(this, list);
        listViewForScrollView.setAdapter(adapter);

        btnTransmit.setOnClickListener(this);
        btnLike.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        layoutComment.setOnClickListener(this);
        findViewById(R.id.dynamic_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicDetailActivity.this.finish();
                // Plays the reverse slide animation when leaving, the same as the back key.
                DynamicDetailActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        // Tapping a comment opens the dialog as a reply to that comment
        listViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a tapped comment with id 42 by uid 7 this yields
                // "&to_comment_id=42&to_uid=7", so the next sent comment becomes a reply.
                toComment = "&to_comment_id=" + list.get(position).getComment_id() + "&to_uid=" + list.get(position).getUid();
                dynamicCommentDialog.show();
                new UIThread().start();
            }
        });

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                HttpGetComment();
                // Completes the pull indicator right away; the list itself updates later through
                // the success event.
                scrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Posts a comment on the current post using the toComment suffix set when the dialog opened;
     * on success it bumps the local comment count and reloads the list.
     */
    private void HttpAddComment(String content) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("row_id", userDynamicInfo.getFeed_id());
        requestParams.put("mid", userInfo.getUid());
        requestParams.put("app_uid", userDynamicInfo.getUid());
        requestParams.put("content", content);

        client.get("http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=addComment&app_name=public&table_name=feed&app_row_id=0&app_row_table=feed&ifShareFeed=0&comment_old=0" + toComment,
                requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String arg = new String(bytes);
                        // Leading byte-order marks are stripped, because JSONObject will not parse
                        // text that starts with them.
                        while (arg.startsWith("\uFEFF")) {
                            arg = arg.substring(1);
                        }
                        Log.e("COMMENT_DYNAMIC", arg);
                        try {
                            JSONObject j = new JSONObject(arg);
                            if (j.getInt("status") == 1) {
                                // The stored count is a numeric string, e.g. "3" becomes 4 and is
                                // written back as "4".
                                int commentCount = Integer.parseInt(userDynamicInfo.getComment_all_count());
                                commentCount++;
                                userDynamicInfo.setComment_all_count(commentCount + "");
                                // Broadcasts DYNAMIC_LIKE_CLICK for other subscribers; this
                                // activity's own handler ignores that type. The list is then
                                // reloaded so the new comment appears.
                                EventBus.getDefault().post(new DynamicEvents(EventsConfig.DYNAMIC_LIKE_CLICK));
                                HttpGetComment();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        ToastUtil.showErrorToast(DynamicDetailActivity.this, "评论失败");
                    }
                }
        );
    }

    /**
     * Sends a like for the given feed; any successful reply broadcasts DYNAMIC_LIKE_CLICK whatever
     * its body says, and failures are ignored.
     */
    private void HttpLike(String feed_id) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("feed_id", feed_id);
        requestParams.put("mid", userInfo.getUid());
        client.get("http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=addDigg",
                requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String arg = new String(bytes);
                        while (arg.startsWith("\uFEFF")) {
                            arg = arg.substring(1);
                        }
                        Log.e("DYNAMIC_LIKE", arg);
                        EventBus.getDefault().post(new DynamicEvents(EventsConfig.DYNAMIC_LIKE_CLICK));
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                }
        );
    }

    /**
     * Fetches up to 100 comments for the post and rebuilds the shared list; the view is only
     * refreshed when the success event is handled.
     */
    private void HttpGetComment() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("row_id", userDynamicInfo.getFeed_id());
        requestParams.put("limit", 100);

        client.get("http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=getCommentList&app_name=public&table=feed",
                requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String arg = new String(bytes);
                        while (arg.startsWith("\uFEFF")) {
                            arg = arg.substring(1);
                        }
                        Log.e("SHARE_DYNAMIC", arg);
                        try {
                            JSONObject jsonObject = new JSONObject(arg);
                            // The list is cleared only when status is true, so a rejected reply
                            // leaves the previous comments showing.
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                                list.clear();
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject j = jsonArray.getJSONObject(k);
                                    DynamicCommentModel commentModel = new DynamicCommentModel();
                                    commentModel.setUid(j.getString("uid"));
                                    commentModel.setContent(j.getString("content"));
                                    commentModel.setCtime(j.getLong("ctime"));
                                    commentModel.setComment_id(j.getString("comment_id"));
                                    // Commenter name and avatar come from the nested user_info
                                    // object of each entry.
                                    commentModel.setUname(j.getJSONObject("user_info").getString("uname"));
                                    commentModel.setAvatar_middle(j.getJSONObject("user_info").getString("avatar_middle"));
                                    list.add(commentModel);
                                }
                                EventBus.getDefault().post(new DynamicEvents(EventsConfig.DYNAMIC_GET_COMMENT_SUCCESS));
                            }

                        } catch (JSONException e) {
                            // A missing field in any entry ends parsing here: entries added so far
                            // stay in the list and no success event is posted.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_btn_transmit:
                inputDialogShare.setMsg(userDynamicInfo);
                inputDialogShare.show();
                new UIThread2().start();
                break;
            case R.id.dynamic_btn_like:
                // Matches on the current user's name; the request is sent and the list updated at
                // once, without waiting for the reply.
                if (!likeList.contains(userInfo.getUname())) {
                    HttpLike(userDynamicInfo.getFeed_id());
                    likeList.add(userInfo.getUname());
                    String like = "";
                    for (int i = 0; i < likeList.size(); i++) {
                        like += likeList.get(i) + ",";
                    }
                    like = like.substring(0, like.length() - 1);
                    like += "<font color=#999999>共" + likeList.size() + "人</font>";
                    layoutLikeList.setVisibility(View.VISIBLE);
                    tvLike.setText(Html.fromHtml(like));
                }
                break;
            case R.id.dynamic_detail_comment:
            case R.id.dynamic_btn_comment:
                // Zero ids mark a top-level comment rather than a reply.
                toComment = "&to_comment_id=0&to_uid=0";
                dynamicCommentDialog.show();
                new UIThread().start();
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for every posted DynamicEvents, so adapter updates
     * here run on the UI thread.
     */
    public void onEventMainThread(DynamicEvents events) {
        switch (events.getType()) {
            case EventsConfig.DYNAMIC_COMMENT:
                // A DYNAMIC_COMMENT event must carry the comment text as a String object.
                HttpAddComment((String) events.getObject());
                break;
            case EventsConfig.DYNAMIC_GET_COMMENT_SUCCESS:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
        }
        // The back key has already finished the activity; the superclass still receives the event
        // afterwards.
        return super.onKeyDown(keyCode, event);
    }

    // Waits briefly for the dialog to appear, then focuses its input and shows the keyboard on the UI thread
    private class UIThread extends Thread {
        @Override
        public void run() {
            try {
                // The 100 ms pause gives the dialog time to appear; the focus and keyboard calls
                // are then posted back to the UI thread through the edit text.
                Thread.sleep(100);
                dynamicCommentDialog.editText.post(new Runnable() {
                    @Override
                    public void run() {
                        dynamicCommentDialog.editText.requestFocus();
                        // SHOW_FORCED opens the keyboard even though no touch focused the field.
                        imm.showSoftInput(dynamicCommentDialog.editText, InputMethodManager.SHOW_FORCED);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same delayed focus-and-keyboard step as UIThread, for the share dialog's input.
     */
    private class UIThread2 extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(100);
                inputDialogShare.editText.post(new Runnable() {
                    @Override
                    public void run() {
                        inputDialogShare.editText.requestFocus();
                        imm.showSoftInput(inputDialogShare.editText, InputMethodManager.SHOW_FORCED);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
