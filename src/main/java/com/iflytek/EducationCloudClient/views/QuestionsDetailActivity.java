/*
 * Shows one question with its optional best answer and its list of answers, and lets the current
 * user post an answer. HttpGetQuestionsDetail parses the server response into fields, bestAnswer
 * and the shared questionsAnswerList, then posts a QuestionsDetailEvents; onEventMainThread binds
 * those values to the views. A pull-down, a QUESTIONS_REFRESH event or a successful answer all
 * rerun that fetch, so the screen is rebuilt from a fresh response each time. Tapping the answer
 * area opens InputDialog and UIThread raises the keyboard; a QUESTIONS_ANSWER event carrying the
 * text starts HttpReply, whose outcome arrives as another event.
 */
package com.iflytek.EducationCloudClient.views;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.QuestionsAnswerAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.ListViewForScrollView;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.QuestionsEvents;
import com.iflytek.EducationCloudClient.models.QuestionsAnswerModel;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.utilities.InputDialog;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvAuthor;
    private TextView tvRead;
    private TextView tvDate;
    private TextView tvReply;
    private TextView tvTags;
    private ListViewForScrollView listViewAnswer;
    private PullToRefreshScrollView scrollView;
    private LinearLayout linearLayoutAnswer;
    private LinearLayout layoutBestAnswer;

    private TextView bestTvAuthor;
    private ImageView bestImgHeader;
    private TextView bestTvContent;
    private TextView bestTvTime;

    private QuestionsAnswerAdapter adapter;
    /**
     * The same list instance is handed to the adapter in init and then cleared and refilled in
     * place by each fetch, so notifyDataSetChanged is enough to show new rows.
     */
    private List<QuestionsAnswerModel> questionsAnswerList;
    /**
     * One instance reused across fetches; its setters overwrite the previous best answer whenever
     * the response carries one.
     */
    private QuestionsAnswerModel bestAnswer = new QuestionsAnswerModel();
    /**
     * Set when a response includes a best answer; it decides whether the best-answer panel is
     * shown and whether list answers can be adopted.
     */
    private boolean hasBestAnswer = false;

    private InputDialog dialog;
    private static InputMethodManager imm;

    private EduApplication app;
    private AsyncHttpClient client;
    private String questionId;
    private String title;
    private String content;
    private String uid;
    private String userName;
    /**
     * Formats the question's "ctime" as year-month-day.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private String cTime;
    private String viewCount;
    private String answerCount;
    private String tags;

    private boolean status;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (EduApplication)getApplicationContext();
        // userInfo and questionId have to be set before init, because init builds the adapter with
        // questionId and the user's uid.
        userInfo = app.getUserInfo();
        questionId = getIntent().getStringExtra("questionId");
        // Registered before the first request so its result event is delivered.
        EventBus.getDefault().register(this);
        init();
        // client is assigned before HttpGetQuestionsDetail, which uses it right away.
        client = app.getClient();
        HttpGetQuestionsDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init(){
        setContentView(R.layout.questions_detail);
        tvBack = (TextView) findViewById(R.id.questions_detail_back);
        tvTitle = (TextView) findViewById(R.id.questions_detail_title);
        tvContent = (TextView) findViewById(R.id.questions_detail_content);
        tvAuthor = (TextView) findViewById(R.id.questions_detail_author);
        tvRead = (TextView) findViewById(R.id.questions_detail_read);
        tvDate = (TextView) findViewById(R.id.questions_detail_date);
        tvReply = (TextView) findViewById(R.id.questions_detail_answer_times);
        tvTags = (TextView) findViewById(R.id.questions_detail_tags);
        listViewAnswer = (ListViewForScrollView) findViewById(R.id.questions_detail_answer_list);
        linearLayoutAnswer = (LinearLayout) findViewById(R.id.questions_detail_answer);
        layoutBestAnswer = (LinearLayout) findViewById(R.id.best_answer);
        bestTvAuthor = (TextView) findViewById(R.id.questions_best_answer_author);
        bestImgHeader = (ImageView) findViewById(R.id.questions_best_answer_header);
        bestTvContent = (TextView) findViewById(R.id.questions_best_answer_content);
        bestTvTime = (TextView) findViewById(R.id.questions_best_answer_time);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.questions_detail_layout);
        dialog = new InputDialog(this, R.style.InputStyle);
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        questionsAnswerList = new ArrayList<QuestionsAnswerModel>();
        // The adapter receives questionId and the current uid together with the list it displays.
        adapter = new QuestionsAnswerAdapter(this, questionsAnswerList, questionId, userInfo.getUid());
        listViewAnswer.setAdapter(adapter);

        tvBack.setOnClickListener(this);
        linearLayoutAnswer.setOnClickListener(this);

        // Only pulling down from the top triggers a refresh, so the empty onPullUpToRefresh is
        // never reached in this mode.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                HttpGetQuestionsDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });


    }

    public void onEventMainThread(QuestionsEvents.QuestionsDetailEvents event){
        switch (event.getType()){
            case EventsConfig.QUESTIONS_GET_DETAIL_SUCCESS:
                // Ends the refresh indicator started by a pull-down.
                scrollView.onRefreshComplete();
                tvTitle.setText(title);
                // An empty content string leaves the view's existing text in place.
                if (!content.equals(""))
                    tvContent.setText(content);
                tvAuthor.setText(userName);
                tvDate.setText(cTime);
                tvRead.setText(viewCount);
                // The answer count is wrapped in full-width parentheses before display.
                tvReply.setText("（" + answerCount + "）");
                // A JSON null tag field arrives as the text "null", so that case shows a fixed
                // placeholder label.
                if (tags != null && !tags.equals("null")){
                    tvTags.setText(tags);
                }else
                    tvTags.setText("无标签");
                // the asker cannot answer their own question
                if (uid.equals(userInfo.getUid()))
                    linearLayoutAnswer.setVisibility(View.GONE);
                else
                    linearLayoutAnswer.setVisibility(View.VISIBLE);
                // The panel is filled from the single bestAnswer instance and hidden when the
                // response had none.
                if (hasBestAnswer) {
                    layoutBestAnswer.setVisibility(View.VISIBLE);
                    bestTvAuthor.setText(bestAnswer.getAuthor());
                    bestTvContent.setText(bestAnswer.getContent());
                    bestTvTime.setText(bestAnswer.getCtime());
                    // The avatar is cached in memory and on disk and drawn as a circle.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .displayer(new CircleBitmapDisplayer())
                            .build();
                    ImageLoader.getInstance().displayImage(bestAnswer.getHeaderUrl(), bestImgHeader, options);
                }else{
                    layoutBestAnswer.setVisibility(View.GONE);
                }
                // Refreshes the list after HttpGetQuestionsDetail refilled questionsAnswerList.
                adapter.notifyDataSetChanged();

                // Posted on the list view so the scroll to the top runs after the layout work
                // queued by the data change; scrolling immediately could be overtaken by that
                // layout.
                listViewAnswer.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                });

                break;
            // Posted on failed requests or parses; it only stops the refresh indicator and leaves
            // the shown values as they were.
            case EventsConfig.QUESTIONS_REFRESH_ANSWERS_LIST:
                scrollView.onRefreshComplete();
                break;
            case EventsConfig.QUESTIONS_ANSWER:
                // The event's object is the answer text to submit.
                HttpReply((String)event.getObject());
                break;
            case EventsConfig.QUESTIONS_ANSWER_SUCCESS:
                ToastUtil.showHookToast(this, "回答成功");
                // Reloads the question so the new answer appears in the list.
                HttpGetQuestionsDetail();
                break;
            case EventsConfig.QUESTIONS_ANSWER_FAILURE:
                ToastUtil.showNoticeToast(this, "回答失败！");
                break;
            case EventsConfig.QUESTIONS_REFRESH:
                HttpGetQuestionsDetail();
                break;
        }
    }

    /**
     * Subscribes on a background thread, but the switch has no cases, so it does nothing.
     */
    public void onEventAsync(QuestionsEvents.QuestionsDetailEvents event) throws IOException {
        switch (event.getType()){
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.questions_detail_back:
                this.finish();
                break;
            case R.id.questions_detail_answer:
                // Opens the answer dialog and starts UIThread, which shows the soft keyboard for
                // it after a short wait.
                dialog.show();
                new UIThread().start();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the answer text with the question id and the current user's id and name as query
     * parameters of a GET request.
     */
    public void HttpReply(String content){
        RequestParams params = new RequestParams();
        params.put("qid", questionId);
        params.put("uid", userInfo.getUid());
        params.put("content", content);
        params.put("uname", userInfo.getUname());

        client.get("http://www.portal.example/SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=answer", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response body is only logged; any successful response posts
                // QUESTIONS_ANSWER_SUCCESS, whatever the server wrote in it.
                String json = new String(responseBody);
                // strip a leading UTF-8 BOM
                if (json.startsWith("\ufeff"))
                    json = json.substring(1);
                Log.e("QUESTIONS_REPLY", json);
                EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_ANSWER_SUCCESS));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("QUESTIONS_REPLY", "Failure");
                EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_ANSWER_FAILURE));
            }
        });
    }

    /**
     * Requests the question for the current user; both outcomes are reported to onEventMainThread
     * through events, and pull-down, QUESTIONS_REFRESH and answer success all call it again.
     */
    public void HttpGetQuestionsDetail(){
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        params.put("qid", questionId);
        client.get("http://www.portal.example/SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=getQuestionById", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody);
                    // strip a leading UTF-8 BOM
                    if (json.startsWith("\ufeff"))
                        json = json.substring(1);
                    Log.e("QUESTIONS_DETAIL", json);
                    JSONObject object = new JSONObject(json);

                    // A missing field throws JSONException, so the whole response is dropped and
                    // only the refresh indicator is stopped.
                    title = object.getString("title");
                    content = object.getString("content");
                    userName = object.getString("uname");
                    uid = object.getString("uid");
                    // "ctime" is in seconds; multiplying by 1000 gives Date's milliseconds, so
                    // 1500 becomes 1500000.
                    cTime = sdf.format(new Date(object.getLong("ctime")*1000));
                    viewCount = object.getString("viewcount");
                    answerCount = object.getString("answer_count");
                    tags = object.getString("tags");
                    // A JSON null best answer reads as the text "null"; any other value is parsed
                    // as an object.
                    if (!object.getString("bestanswer").equals("null")){
                        hasBestAnswer = true;
                        JSONObject obj = object.getJSONObject("bestanswer");
                        bestAnswer.setAnswerId(obj.getString("ansid"));
                        bestAnswer.setAuthor(obj.getString("uname"));
                        bestAnswer.setCtime(obj.getLong("ctime"));
                        // The best answer cannot be adopted, supported or deleted from this
                        // screen.
                        bestAnswer.setCanAdopt(false);
                        bestAnswer.setSupport(false);
                        bestAnswer.setCanDelete(false);
                        bestAnswer.setContent(obj.getString("content"));
                        bestAnswer.setHeaderUrl(obj.getString("avatar_middle"));
                        bestAnswer.setCommentCount(obj.getString("comment_count"));
                    }

                    // Cleared before parsing so a refetch replaces the earlier rows rather than
                    // appending to them; a "null" answers field leaves the list empty.
                    questionsAnswerList.clear();
                    QuestionsAnswerModel questionsAnswer;
                    if (!object.getString("answers").equals("null")){
                        JSONArray array = object.getJSONArray("answers");
                        for (int i = 0; i < array.length(); i++){
                            questionsAnswer = new QuestionsAnswerModel();
                            questionsAnswer.setAnswerId(array.getJSONObject(i).getString("ansid"));
                            questionsAnswer.setAuthor(array.getJSONObject(i).getString("uname"));
                            questionsAnswer.setCtime(array.getJSONObject(i).getLong("ctime"));
                            // only the asker may adopt, and only while no best answer exists
                            questionsAnswer.setCanAdopt(uid.equals(userInfo.getUid()) && !hasBestAnswer);
                            questionsAnswer.setSupport(true);
                            // Only the answer's own author may delete it, compared by uid.
                            questionsAnswer.setCanDelete(array.getJSONObject(i).getString("uid").equals(userInfo.getUid()));
                            questionsAnswer.setContent(array.getJSONObject(i).getString("content"));
                            questionsAnswer.setHeaderUrl(array.getJSONObject(i).getString("avatar_middle"));
                            questionsAnswer.setCommentCount(array.getJSONObject(i).getString("comment_count"));
                            questionsAnswerList.add(questionsAnswer);
                        }
                    }

                    // Posted only after every field and the list are filled, so the main-thread
                    // handler never sees a half-parsed response.
                    EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_GET_DETAIL_SUCCESS));

                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_REFRESH_ANSWERS_LIST));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("QUESTIONS_GET_DETAIL", "onFailure");
                EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_REFRESH_ANSWERS_LIST));
            }
        });
    }


    // shows the soft keyboard for the answer dialog after a short delay
    private class UIThread extends Thread{
        /**
         * Runs off the main thread so the 100 ms wait does not block the UI; the view calls are
         * passed back through runOnUiThread.
         */
        @Override
        public void run() {
            try {
                // The wait gives the just-shown dialog time to appear before its text field takes
                // focus.
                Thread.sleep(100);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.editText.requestFocus();
                        // SHOW_FORCED opens the keyboard even though the focus was set
                        // programmatically rather than by a touch.
                        imm.showSoftInput(dialog.editText, InputMethodManager.SHOW_FORCED);
                    }
                });
            } catch (InterruptedException e) {
                // If interrupted during the wait, the keyboard is never shown and the dialog stays
                // open without it.
                e.printStackTrace();
            }
        }
    }
}
