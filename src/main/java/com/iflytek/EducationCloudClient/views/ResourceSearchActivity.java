/*
 * Searches resources by keyword and shows them in a pull-to-refresh list, where a pull at the end
 * loads the next page. The search button and the pull-up both call httpGet with keyword, page
 * number p and page size ps. httpGet posts the raw JSON reply, or null on failure, as a
 * ResourceEvents. onEventMainThread parses the reply with ResourceJsonUtil and replaces the list
 * for a new search or appends to it for a further page. The state shared by these paths is
 * keywords, page and resList. resList is the instance the adapter shows, so it is changed in place
 * and the adapter is notified.
 */
package com.iflytek.EducationCloudClient.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.ResourceAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.UrlConfig;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.ResourceEvents;
import com.iflytek.EducationCloudClient.models.ResourceInfo;
import com.iflytek.EducationCloudClient.utilities.ResourceJsonUtil;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Keyword search over resources with pull-up paging. Results arrive as ResourceEvents:
 * GET_RESOURCES_BY_KEYWORDS_* for a new search and LOAD_RESOURCES_BY_KEYWORDS_* for the next page.
 */
public class ResourceSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ResourceSearchActivity";
	private TextView rsv_tv_cancelSearch;
	private EditText rsv_et_search;
	private ImageView rsv_img_search;
	private PullToRefreshListView rsv_lv_resourceList;
	private EduApplication app;
	private AsyncHttpClient client;
	/**
	 * Next page to request. Each search resets it to 1, and it moves up only after a reply
	 * containing items: a search with 10 hits leaves it at 2, so the next pull asks for p=2.
	 */
	private int page = 1;
	/**
	 * Page size, sent as ps.
	 */
	private int limit = 10;
	/**
	 * Handed to the adapter in initView and never reassigned; clear/addAll plus
	 * notifyDataSetChanged keep the list view in step.
	 */
	private List<ResourceInfo> resList = new ArrayList<ResourceInfo>();
	private ResourceAdapter resourceAdapter;
	/**
	 * Last keyword submitted with the search button; pulls reuse it.
	 */
	private String keywords = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		app = (EduApplication) getApplicationContext();
		EventBus.getDefault().register(this);
		setContentView(R.layout.resource_search_view);
		initView();
		// Assigned after initView, which works because the client is read only in httpGet, and
		// httpGet runs only after a click or pull.
		client = app.getClient();
	}

	private void initView() {

		rsv_lv_resourceList = (PullToRefreshListView) findViewById(R.id.rsv_lv_resourceList);
		// Only a pull at the list end triggers onRefresh, so the refresh acts as load-more.
		rsv_lv_resourceList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		rsv_lv_resourceList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	
					// keywords holds the last search submitted with the search button, not the
					// current field text. Pulling before any search shows a notice and ends the refresh.
					if ("".equals(keywords)) {
						ToastUtil.showNoticeToast(ResourceSearchActivity.this,
								"请输入关键词搜索资源");
						rsv_lv_resourceList.onRefreshComplete();
					} else {
	
						// Uses the current page with the LOAD_* event types, so the reply is
						// appended rather than replacing the list.
						RequestParams params = new RequestParams();
						params.put("keyword", keywords);
						params.put("p", page);
						params.put("ps", limit);
	
						httpGet(params,
								UrlConfig.GET_RESOURCES_BY_KEYWORDS,
								EventsConfig.LOAD_RESOURCES_BY_KEYWORDS_SUCCESS,
								EventsConfig.LOAD_RESOURCES_BY_KEYWORDS_FAILURE);
					}
				}
		});
		resourceAdapter = new ResourceAdapter(this, resList);
		rsv_lv_resourceList.setAdapter(resourceAdapter);

		rsv_lv_resourceList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {

						// Positions run one ahead of resList: position 1 maps to resList.get(0).
						ResourceInfo info = resList.get(position - 1);
						Intent intent = new Intent(ResourceSearchActivity.this,
								ResourceDetailActivity.class);
						intent.putExtra("resId",
								info.getResId());
						startActivity(intent);
					}
				});

		rsv_tv_cancelSearch = (TextView) findViewById(R.id.rsv_tv_cancelSearch);
		rsv_tv_cancelSearch.setOnClickListener(this);
		rsv_et_search = (EditText) findViewById(R.id.rsv_et_search);
		rsv_img_search = (ImageView) findViewById(R.id.rsv_img_search);
		rsv_img_search.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rsv_tv_cancelSearch:
			hideSoftInput();
			finish();
			break;
		case R.id.rsv_img_search:
			// An empty field also sets keywords to "", so later pulls show the notice too.
			keywords = rsv_et_search.getText().toString() + "";
			if ("".equals(keywords)) {
				ToastUtil.showNoticeToast(ResourceSearchActivity.this,
						"请输入关键词搜索资源");
			} else {

				// Closed by the GET_* success or failure branch of onEventMainThread.
				DialogUtil.showLoadingDialog(ResourceSearchActivity.this,
						"正在加载资源,请稍候");
				RequestParams params = new RequestParams();
				// A new search always restarts at page 1, and its reply replaces the list.
				page = 1;
				params.put("keyword", keywords);
				params.put("p", page);
				params.put("ps", limit);

				httpGet(params,
						UrlConfig.GET_RESOURCES_BY_KEYWORDS,
						EventsConfig.GET_RESOURCES_BY_KEYWORDS_SUCCESS,
						EventsConfig.GET_RESOURCES_BY_KEYWORDS_FAILURE);
			}
			break;
		default:
			break;
		}
	}

	private void httpGet(RequestParams params, String url,
			final int success, final int fail) {

		// success and fail are the event type codes passed through. They decide which branch of
		// onEventMainThread handles the reply; for example, a search passes
		// GET_RESOURCES_BY_KEYWORDS_SUCCESS and GET_RESOURCES_BY_KEYWORDS_FAILURE.
		client.get(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = new String(arg2);
				// The body is decoded with the platform default charset and posted unparsed;
				// parsing happens in the main-thread handler.
				EventBus.getDefault().post(new ResourceEvents(success, json));
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Carries no data; the failure branches never read the object.
				EventBus.getDefault().post(new ResourceEvents(fail, null));
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 隐藏输入键盘
	 * */
	public void hideSoftInput() {
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless the user forced it open.
		inputManager.hideSoftInputFromWindow(rsv_et_search.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Every type falls to default; this handler takes no action.
	 */
	public void onEventAsync(BaseEvents baseEvents) throws IOException {

		switch (baseEvents.getType()) {

		default:
			break;
		}
	}

	public void onEventMainThread(ResourceEvents resEvent) {

		switch (resEvent.getType()) {

		case EventsConfig.GET_RESOURCES_BY_KEYWORDS_SUCCESS:// 查询成功
			DialogUtil.cancleLoadingDialog(this);
			List<ResourceInfo> items1 = ResourceJsonUtil
					.getResourceList((String) resEvent.getObject());

			// With no hits, page stays at 1 and the list is still cleared below, so an empty
			// search also removes the previous results.
			if (items1.size() == 0) {
				ToastUtil.showNoticeToast(
						ResourceSearchActivity.this, "暂无此类资源");
			} else {
				page++;
			}
			resList.clear();
			resList.addAll(items1);
			resourceAdapter.notifyDataSetChanged();
			break;

		case EventsConfig.GET_RESOURCES_BY_KEYWORDS_FAILURE:// 查询失败
			DialogUtil.cancleLoadingDialog(this);
			break;

		case EventsConfig.LOAD_RESOURCES_BY_KEYWORDS_SUCCESS:// 加载完成
			// Ends the pull indicator; the failure branch does the same, so every pull is closed.
			rsv_lv_resourceList.onRefreshComplete();
			List<ResourceInfo> items2 = ResourceJsonUtil
					.getResourceList((String) resEvent.getObject());

			// An empty page leaves page unchanged, so the next pull requests the same page again.
			if (items2.size() == 0) {
				ToastUtil.showNoticeToast(ResourceSearchActivity.this,
						"已加载全部资源");
			} else {
				page++;
			}
			resList.addAll(items2);
			resourceAdapter.notifyDataSetChanged();
			break;

		case EventsConfig.LOAD_RESOURCES_BY_KEYWORDS_FAILURE:// 加载失败
			// page is not advanced, so a retry pull refetches the same page.
			rsv_lv_resourceList.onRefreshComplete();
			break;
		default:
			break;
		}
	}
}
