/*
 * Shows school news as a row of large images above a list of news items, and opens a news item
 * when either is tapped. onCreateView registers with EventBus and starts two HTTP requests. Their
 * callbacks parse the JSON and post NewsEvents instead of touching views. onEventMainThread then
 * applies the results on the UI thread to layoutImages and to newsList, which the SimpleAdapter
 * shares. A pull-down repeats both requests, and onDestroyView unregisters from EventBus.
 */
package com.iflytek.EducationCloudClient.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.ListViewForScrollView;
import com.iflytek.EducationCloudClient.common.UrlConfig;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.NewsEvents;
import com.iflytek.EducationCloudClient.views.NewsContentActivity;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校新闻：上方新闻大图，下方新闻列表
 */
public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Context context;
	private View fragmentview;
	private EduApplication app;
	private AsyncHttpClient client;
	private PullToRefreshScrollView scrollView;
	private ListViewForScrollView listViewNews;
	private LinearLayout layoutImages;// 新闻大图
	/**
	 * The SimpleAdapter keeps a reference to this very list, so it must be changed in place and
	 * never reassigned.
	 */
	private List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter newsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentview = inflater.inflate(R.layout.fragment_news, container, false);
		context = inflater.getContext();
		app = (EduApplication) context.getApplicationContext();
		client = app.getClient();
		// Registration comes before the requests, so their replies always find a subscriber.
		EventBus.getDefault().register(this);
		init(fragmentview);
		HttpGetNewsImages();
		HttpGetNewsList();
		return fragmentview;
	}

	private void init(View v) {
		scrollView = (PullToRefreshScrollView) v.findViewById(R.id.news_scrollview);
		listViewNews = (ListViewForScrollView) v.findViewById(R.id.news_listview);
		layoutImages = (LinearLayout) v.findViewById(R.id.news_images);
		// The keys map, in order, to the four TextViews in each row; every key must be present in
		// each map that HttpGetNewsList builds.
		newsAdapter = new SimpleAdapter(context, newsList, R.layout.news_item,
				new String[] { "news_title", "author", "created", "hits" },
				new int[] { R.id.news_item_title, R.id.news_item_author, R.id.news_item_date, R.id.news_item_hits });
		listViewNews.setAdapter(newsAdapter);
		listViewNews.setOnItemClickListener(this);
		// Only a pull-down is enabled, so the empty onPullUpToRefresh is never used for loading.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				HttpGetNewsImages();
				HttpGetNewsList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here matches the registration in onCreateView; replies that arrive after
		// this are not delivered to the fragment.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 获取新闻列表
	 */
	private void HttpGetNewsList() {
		client.get(UrlConfig.NEWS_GET_LIST, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The bytes are decoded with the platform default charset.
					String json = new String(responseBody);
					// strip a leading UTF-8 BOM
					if (json.startsWith("\ufeff"))
						json = json.substring(1);
					Log.e("NEWS_GET_LIST", json);
					// The reply must be an object with a "newsList" array. A missing key or a
					// missing field in any item throws JSONException, which discards the whole
					// list and posts failure instead.
					JSONArray array = new JSONObject(json).getJSONArray("newsList");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// A fresh list is built off the UI thread and handed over in the event, so
					// newsList itself is only changed in onEventMainThread.
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, Object> news = new HashMap<String, Object>();
						news.put("news_id", obj.getString("news_id"));
						news.put("news_title", obj.getString("news_title"));
						news.put("author", obj.getString("author"));
						// "created" is in seconds and Date needs milliseconds. For example, 86400
						// becomes 86,400,000 ms, which is then formatted in the device's time
						// zone.
						news.put("created", sdf.format(new Date(obj.getLong("created") * 1000)));
						news.put("hits", "浏览量  " + obj.getString("hits"));
						list.add(news);
					}
					EventBus.getDefault().post(new NewsEvents(EventsConfig.GET_NEWS_LIST_SUCCESS, list));
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new NewsEvents(EventsConfig.GET_NEWS_LIST_FAILURE));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				EventBus.getDefault().post(new NewsEvents(EventsConfig.GET_NEWS_LIST_FAILURE));
			}
		});
	}

	/**
	 * 获取新闻大图
	 */
	private void HttpGetNewsImages() {
		client.get(UrlConfig.NEWS_IMG, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody);
					// strip a leading UTF-8 BOM
					if (json.startsWith("\ufeff"))
						json = json.substring(1);
					Log.e("NEWS_IMG", json);
					// Only the raw "imgList" array is posted; its items are read later on the UI
					// thread with opt methods, so missing keys there give empty strings rather
					// than a failure.
					EventBus.getDefault().post(new NewsEvents(EventsConfig.NEWS_IMG_GET_SUCCESS, new JSONObject(json).getJSONArray("imgList")));
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new NewsEvents(EventsConfig.NEWS_IMG_GET_FAILURE));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				EventBus.getDefault().post(new NewsEvents(EventsConfig.NEWS_IMG_GET_FAILURE));
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(NewsEvents event) {
		// Only the list events end the pull-to-refresh; image events do not call
		// onRefreshComplete.
		switch (event.getType()) {
		case EventsConfig.GET_NEWS_LIST_SUCCESS:
			scrollView.onRefreshComplete();
			// Clearing and refilling the shared list, then notifying, keeps the adapter in step
			// with its data.
			newsList.clear();
			newsList.addAll((List<Map<String, Object>>) event.getObject());
			newsAdapter.notifyDataSetChanged();
			break;
		case EventsConfig.GET_NEWS_LIST_FAILURE:
			scrollView.onRefreshComplete();
			ToastUtil.showNoticeToast(context, "获取新闻失败！请检查网络");
			break;
		case EventsConfig.NEWS_IMG_GET_SUCCESS:
			// Old images are removed first, so a refresh replaces the row instead of adding to it.
			layoutImages.removeAllViews();
			JSONArray array = (JSONArray) event.getObject();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				ImageView image = (ImageView) LayoutInflater.from(context).inflate(R.layout.news_image_item, layoutImages, false);
				// The news id is stored as the view's tag, and onClick reads it back to open the
				// article.
				image.setTag(obj.optString("news_id"));
				image.setOnClickListener(this);
				ImageLoader.getInstance().displayImage(obj.optString("img_url"), image, app.getOptionsForThumb());
				layoutImages.addView(image);
			}
			break;
		case EventsConfig.NEWS_IMG_GET_FAILURE:
			ToastUtil.showNoticeToast(context, "获取新闻图片失败！请检查网络");
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the article screen with the id under the extra key "newsId" and plays the right-in
	 * and left-out animations.
	 */
	private void openNews(String newsId) {
		Intent intent = new Intent(context, NewsContentActivity.class);
		intent.putExtra("newsId", newsId);
		context.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is used directly as an index into newsList, which matches the
		// adapter's rows one to one.
		openNews((String) newsList.get(position).get("news_id"));
	}

	@Override
	public void onClick(View v) {
		openNews((String) v.getTag());
	}
}
