/*
 * Fetches one news item by the id passed in the launching Intent, then shows its title, author,
 * date, view count and HTML body. onCreate registers with EventBus before HttpGetNewsDetail sends
 * the request; the response handler parses into the String fields and posts a NewsEvents, and
 * onEventMainThread copies those fields into the views on the main thread. The fields are all
 * written before the success event is posted, so that case always reads a complete set; on a
 * failed request or parse the fields are left as they were and only a toast is shown.
 */
package com.iflytek.EducationCloudClient.views;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.NewsEvents;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsContentActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvAuthor;
    private TextView tvDate;
    private TextView tvTitle;
    private TextView tvView;
    private WebView webContent;

    private EduApplication app;
    private AsyncHttpClient client;
    /**
     * Read from the "newsId" Intent extra and sent unchanged as the request parameter;
     * getStringExtra gives null when the extra is absent.
     */
    private String newsId;
    /**
     * Parsed response values, filled by HttpGetNewsDetail and read only by the success case of
     * onEventMainThread.
     */
    private String title;
    private String author;
    private String date;
    private String count;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the request is started so the result event has a subscriber;
        // onDestroy unregisters so events stop reaching a finished activity.
        EventBus.getDefault().register(this);
        app = (EduApplication)getApplicationContext();
        client = app.getClient();
        newsId = getIntent().getStringExtra("newsId");

        // init must run before any event arrives because it calls setContentView and looks up the
        // views that onEventMainThread writes to.
        init();
        HttpGetNewsDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init(){
        setContentView(R.layout.news_content);
        tvAuthor = (TextView) findViewById(R.id.news_content_author);
        tvDate = (TextView) findViewById(R.id.news_content_date);
        tvTitle = (TextView) findViewById(R.id.news_content_tittle);
        tvView = (TextView) findViewById(R.id.news_content_count);
        webContent = (WebView) findViewById(R.id.news_content_detail);

        findViewById(R.id.news_content_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.news_content_back:
                NewsContentActivity.this.finish();
                break;
            default:
                break;
        }
    }



    private void HttpGetNewsDetail(){
        RequestParams params = new RequestParams();
        params.put("newsId", newsId);
        client.get("http://www.portal.example/EduResource/index.php?app=api&mod=News&act=getNewsById", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody);
                    // strip a leading UTF-8 BOM
                    if (json.startsWith("\ufeff"))
                        json = json.substring(1);
                    Log.e("NEWS_DETAIL", json);
                    JSONObject object = new JSONObject(json);
                    // The item sits under "newsContent"; a missing key or field throws
                    // JSONException, which the catch below turns into the failure event.
                    object = object.getJSONObject("newsContent");
                    title = object.getString("news_title");
                    author = object.getString("author");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // getString returns the text "null" for a JSON null, so a null or absent
                    // "updated" falls back to "created". Both are seconds since the epoch,
                    // multiplied by 1000 for Date's milliseconds, e.g. 1500 becomes 1500000.
                    if (object.has("updated") && !object.getString("updated").equals("null"))
                        date = sdf.format(new Date(object.getLong("updated")*1000));
                    else
                        date = sdf.format(new Date(object.getLong("created")*1000));
                    count = object.getString("hits");
                    content = object.getString("news_content");
                    EventBus.getDefault().post(new NewsEvents(EventsConfig.NEWS_DETAIL_GET_SUCCESS));
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new NewsEvents(EventsConfig.NEWS_DETAIL_GET_FAILURE));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                EventBus.getDefault().post(new NewsEvents(EventsConfig.NEWS_DETAIL_GET_FAILURE));
            }
        });
    }

    /**
     * Receives every BaseEvents on a background thread, but the switch has no cases, so nothing
     * happens there.
     */
    public void onEventAsync(BaseEvents event) throws IOException {
        switch (event.getType()){

        }
    }

    public void onEventMainThread(NewsEvents event){
        switch (event.getType()){
            case EventsConfig.NEWS_DETAIL_GET_SUCCESS:
                tvTitle.setText(title);
                tvView.setText("浏览量  " + count);
                tvDate.setText(date);
                tvAuthor.setText(author);
                // The body is an HTML fragment passed as a string; with a null base URL it loads
                // as about:blank, so relative links or images inside it have no server to resolve
                // against.
                webContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                break;
            case EventsConfig.NEWS_DETAIL_GET_FAILURE:
                ToastUtil.showNoticeToast(this, "获取信息失败！请检查网络");
                break;
            default:
                break;
        }
    }
}
