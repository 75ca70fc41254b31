/*
 * Binds a feed of user posts to list rows. Each row shows the author, time, rich text, avatar,
 * attached images and the names of people who liked the post, plus buttons for details, sharing,
 * liking and an inline comment list. The adapter shares the application's HTTP client and
 * logged-in user, and keeps one share dialog for all rows. Clicks call HttpLike or HttpGetComment,
 * whose asynchronous callbacks update the row's lists and redraw through notifyDataSetChanged or a
 * Handler message. Listeners are attached again on every bind, so a recycled row always acts on
 * the item at its current position.
 */
package com.iflytek.EducationCloudClient.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.DynamicCommentModel;
import com.iflytek.EducationCloudClient.models.UserDynamicInfo;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.utilities.InputDialogShare;
import com.iflytek.EducationCloudClient.utilities.superEdit.SpanTextView;
import com.iflytek.EducationCloudClient.views.DynamicDetailActivity;
import com.iflytek.EducationCloudClient.views.NoScrollGridView;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDynamicAdapter extends BaseAdapter {
    private ArrayList<UserDynamicInfo> userDynamicInfoArrayList;
    private Context context;
    private UserInfo userInfo;
    private EduApplication app;
    private AsyncHttpClient client;
    private InputDialogShare dialog;
    /**
     * Being static, this field is reassigned by every new adapter and shared by all instances.
     * UIThread reads it to open the keyboard.
     */
    private static InputMethodManager imm;

    public UserDynamicAdapter(Context context, ArrayList<UserDynamicInfo> userDynamicInfoArrayList) {
        this.context = context;
        this.userDynamicInfoArrayList = userDynamicInfoArrayList;
        this.app = (EduApplication) context.getApplicationContext();
        this.userInfo = app.getUserInfo();
        this.client = app.getClient();
        // A single dialog serves every row. The share button refills it with the tapped item
        // before showing it.
        this.dialog = new InputDialogShare(context, R.style.InputStyle);
        imm= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public int getCount() {
        return userDynamicInfoArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_item, null);
            viewholder.name = (TextView) convertView.findViewById(R.id.dynamic_item_name);
            viewholder.publishtime = (TextView) convertView.findViewById(R.id.dynamic_item_time);
            viewholder.count = (SpanTextView) convertView.findViewById(R.id.dynamic_text_count);
            viewholder.heardimage = (ImageView) convertView.findViewById(R.id.dynamic_item_heard_image);
            viewholder.noScrollGridView = (NoScrollGridView) convertView.findViewById(R.id.dynamic_image_gridview);
            viewholder.btnAllcount = (Button) convertView.findViewById(R.id.dynamic_btn_allcount);
            viewholder.btnComment = (Button) convertView.findViewById(R.id.dynamic_btn_comment);
            viewholder.btnLike = (Button) convertView.findViewById(R.id.dynamic_btn_like);
            viewholder.btnTransmit = (Button) convertView.findViewById(R.id.dynamic_btn_transmit);
            viewholder.tvLikeList = (TextView) convertView.findViewById(R.id.dynamic_item_like_list);
            viewholder.listViewComment = (ListView) convertView.findViewById(R.id.dynamic_item_comment_list);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        // The label embeds the item's total comment count inside full-width parentheses.
        viewholder.btnComment.setText("评论（" + userDynamicInfoArrayList.get(position).getComment_all_count() + "）");
        // Kept as a final reference so the like listener below adds to the same list this bind
        // displayed.
        final ArrayList<String> list = userDynamicInfoArrayList.get(position).getDiggList();
        if (list.size() > 0) {
            String likeList = "";
            // A comma follows each name, the last comma is cut off, and a gray suffix with the
            // count is appended. For ["a", "b"] this gives "a,b,", then "a,b", then "a,b" plus a
            // gray total of 2. This branch runs only when at least one name exists, so there is
            // always a comma to remove.
            for (int m = 0; m < list.size(); m++) {
                likeList = likeList + list.get(m) + ",";
            }
            likeList = likeList.substring(0, likeList.length() - 1);
            likeList = likeList + "<font color=#999999>共" + list.size() + "人</font>";
            viewholder.tvLikeList.setVisibility(View.VISIBLE);
            viewholder.tvLikeList.setText(Html.fromHtml(likeList));
        } else {
            viewholder.tvLikeList.setVisibility(View.GONE);
        }
        // Attachments are shown only when has_attach is the string "1". A new
        // UserDynamicAttachAdapter is built on every bind, so the grid always reflects the current
        // item's images.
        if ("1".equals(userDynamicInfoArrayList.get(position).getHas_attach())) {
            viewholder.noScrollGridView.setVisibility(View.VISIBLE);
            UserDynamicAttachAdapter userDynamicAttachAdapter = new UserDynamicAttachAdapter(context, userDynamicInfoArrayList.get(position).getAttach());
            viewholder.noScrollGridView.setAdapter(userDynamicAttachAdapter);
        } else {
            viewholder.noScrollGridView.setVisibility(View.GONE);
        }
        viewholder.count.setHtmlText(userDynamicInfoArrayList.get(position).getFeed_content());
        viewholder.name.setText(userDynamicInfoArrayList.get(position).getUname());
        viewholder.publishtime.setText(userDynamicInfoArrayList.get(position).getPublish_time());
        // The avatar is requested again on every bind, so a recycled row does not keep the
        // previous author's picture.
        ImageLoader.getInstance().displayImage(userDynamicInfoArrayList.get(position).getAvatar_middle(), viewholder.heardimage, app.getOptionsForCircleAvatar());
        // A recycled row may still show the comments of the item it held before
        viewholder.listViewComment.setVisibility(View.GONE);
        // The detail screen receives the item through DynamicDetailActivity's static setter rather
        // than intent extras. The setter runs before startActivity, so the value is in place when
        // the activity starts.
        viewholder.btnAllcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DynamicDetailActivity.class);
                DynamicDetailActivity.setUserDynamicInfo(userDynamicInfoArrayList.get(position));
                context.startActivity(intent);
            }
        });
        viewholder.btnTransmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared dialog is loaded with this row's item before it appears. UIThread
                // then gives the dialog time to show before focusing its input field.
                dialog.setMsg(userDynamicInfoArrayList.get(position));
                dialog.show();
                UIThread uiThread=new UIThread();
                uiThread.start();
            }
        });
        // The anonymous listeners below cannot capture the non-final local, so they use this final
        // copy of the holder.
        final Viewholder viewholder1 = viewholder;
        viewholder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current user's name is added only if it is absent, so repeated taps send no
                // second request. The name is added and the line redrawn before the server
                // answers. If the request fails, HttpLike removes the name again and triggers a
                // rebind.
                if (!list.contains(userInfo.getUname())) {
                    list.add(userInfo.getUname());
                    HttpLike(userDynamicInfoArrayList.get(position).getFeed_id(), list);
                    String likeList = "";
                    for (int m = 0; m < list.size(); m++) {
                        likeList = likeList + list.get(m) + ",";
                    }
                    // This repeats the joining done in the bind above. The list cannot be empty
                    // here because a name was just added.
                    likeList = likeList.substring(0, likeList.length() - 1);
                    likeList = likeList + "<font color=#999999>共" + list.size() + "人</font>";
                    viewholder1.tvLikeList.setVisibility(View.VISIBLE);
                    viewholder1.tvLikeList.setText(Html.fromHtml(likeList));
                }

            }
        });



        viewholder.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the comment list: a hidden list triggers a fresh fetch, and a
                // visible one is hidden. Each opening builds a new model list and adapter, so
                // comments from an earlier opening, or from the item this row held before, are
                // never reused.
                if (viewholder1.listViewComment.getVisibility() == View.GONE) {
                    final List<DynamicCommentModel> list = new ArrayList<DynamicCommentModel>();
                    final DynamicCommentDetailAdapter adapter = new DynamicCommentDetailAdapter(context, list);
                    // The no-argument Handler binds to the looper of the thread running onClick,
                    // which is the UI thread, so handleMessage may touch views. The list is
                    // revealed only after message 1 arrives, and only if at least one comment was
                    // parsed. An empty result leaves it hidden.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 1) {
                                if (list.size() > 0) {
                                    viewholder1.listViewComment.setVisibility(View.VISIBLE);

                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }
                    };

                    // The adapter is attached before the request starts. HttpGetComment appends
                    // the parsed comments to its backing list, and the handler then calls
                    // notifyDataSetChanged to show them.
                    viewholder1.listViewComment.setAdapter(adapter);
                    HttpGetComment(userDynamicInfoArrayList.get(position).getFeed_id(), list, handler);
                } else {
                    viewholder1.listViewComment.setVisibility(View.GONE);
                }


            }
        });
        return convertView;
    }

    /**
     * Sends a like for feed_id on behalf of the current user's id. Success only logs the response.
     * Failure removes the name the like click added and calls notifyDataSetChanged, which rebinds
     * the row from the item's data.
     */
    private void HttpLike(String feed_id, final ArrayList<String> list) {
        RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        params.put("mid", userInfo.getUid());
        client.get("http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=addDigg", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                while (result.startsWith("\uFEFF")) {
                    result = result.substring(1);
                }
                Log.e("DYNAMIC_LIKE", result);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                list.remove(userInfo.getUname());
                notifyDataSetChanged();
                ToastUtil.showErrorToast(context, "操作失败");
            }
        });
    }

    /**
     * Fetches up to 100 comments for row_id and appends them to list. Message 1 is sent only when
     * status is true and every entry parsed. A false status sends nothing. A JSONException stops
     * parsing, leaves any entries already added in the list, and shows an error toast instead.
     */
    private void HttpGetComment(String row_id, final List<DynamicCommentModel> list, final Handler handler) {
        RequestParams params = new RequestParams();
        params.put("row_id", row_id);
        params.put("limit", 100);
        client.get("http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=getCommentList&app_name=public&table=feed", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                // JSONObject would reject text that starts with a byte-order mark, so every
                // leading one is stripped first.
                while (result.startsWith("\uFEFF")) {
                    result = result.substring(1);
                }
                Log.e("SHARE_DYNAMIC", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("status")) {
                        // Comments sit in a nested data array inside the top-level data object.
                        // Each entry must carry uid, content, a numeric ctime, comment_id, and a
                        // user_info object with uname and avatar_middle, or getString or getLong
                        // throws.
                        JSONArray array = object.getJSONObject("data").getJSONArray("data");
                        for (int k = 0; k < array.length(); k++) {
                            JSONObject object1 = array.getJSONObject(k);
                            DynamicCommentModel dynamicCommentModel = new DynamicCommentModel();
                            dynamicCommentModel.setUid(object1.getString("uid"));
                            dynamicCommentModel.setContent(object1.getString("content"));
                            dynamicCommentModel.setCtime(object1.getLong("ctime"));
                            dynamicCommentModel.setComment_id(object1.getString("comment_id"));
                            dynamicCommentModel.setUname(object1.getJSONObject("user_info").getString("uname"));
                            dynamicCommentModel.setAvatar_middle(object1.getJSONObject("user_info").getString("avatar_middle"));
                            list.add(dynamicCommentModel);
                        }
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showErrorToast(context, "获取信息失败！请检查网络");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.showErrorToast(context, "获取信息失败！请检查网络");
            }
        });
    }
    class Viewholder {
        SpanTextView count;
        TextView name;
        TextView tvLikeList;
        TextView publishtime;
        ImageView heardimage;
        Button btnAllcount;
        Button btnComment;
        Button btnLike;
        Button btnTransmit;
        ListView listViewComment;
        NoScrollGridView noScrollGridView;
    }

    // Waits briefly for the dialog to show, then focuses its input and opens the keyboard on the UI thread
    private class UIThread extends Thread{
        public void run() {
            try {
                // An interrupt during the wait only prints the trace, and the keyboard is not
                // opened.
                UIThread.sleep(100);
                // View methods must not be called from this background thread, which is why the
                // focus and keyboard work goes through post.
                dialog.editText.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.editText.requestFocus();
                        imm.showSoftInput(dialog.editText, InputMethodManager.SHOW_FORCED);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
