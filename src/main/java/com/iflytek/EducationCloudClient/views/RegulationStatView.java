/*
 * Loads two rankings for the last 30 days, resource contributions and resource usage by area, and
 * shows each in its own list; two buttons open the space and facility statistics screens. Both
 * requests go through the app's shared AsyncHttpClient. Their results come back as
 * RegulationEvents on the default EventBus, and onEventMainThread turns them into list rows on the
 * UI thread. The activity is registered with the bus before the requests start and unregistered on
 * destroy. A failed request leaves its list empty.
 */
package com.iflytek.EducationCloudClient.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.UrlConfig;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.RegulationEvents;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//监管统计：资源贡献量排行榜、各地区资源下载量，并进入空间建设率、设备使用统计
public class RegulationStatView extends BaseActivity implements
		View.OnClickListener {

	private EduApplication app;
	private AsyncHttpClient client;
	private TextView rstv_tv_back;
	private Button rstv_btn_space;
	private Button rstv_btn_facility;
	private ListView rstv_lv_contribution;
	private ListView rstv_lv_usage;
	/**
	 * These lists back the adapters below, and setList changes them in place, so each change must
	 * be followed by notifyDataSetChanged on the matching adapter.
	 */
	private List<String> contributionList = new ArrayList<String>();
	private List<String> usageList = new ArrayList<String>();
	private ArrayAdapter<String> contributionAdapter;
	private ArrayAdapter<String> usageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request starts, so no answer can arrive while the activity is not
		// yet subscribed.
		EventBus.getDefault().register(this);
		app = (EduApplication) getApplicationContext();
		client = app.getClient();
		setContentView(R.layout.regulation_stat_view);
		initView();
		// 最近30天：今天及之前29天
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		RequestParams params = new RequestParams();
		params.put("timeEnd", sdf.format(c.getTime()));
		// Going back 29 days rather than 30 still gives 30 days, because both ends of the range
		// count.
		c.add(Calendar.DATE, -29);
		params.put("timeStart", sdf.format(c.getTime()));
		// Both requests share the same params object, which is not changed after this point.
		httpGet(params, UrlConfig.RESOURCE_CONTRIBUTION_URL,
				EventsConfig.GET_RESOURCE_CONTRIBUTION_SUCCESS,
				EventsConfig.GET_RESOURCE_CONTRIBUTION_FAILURE);
		httpGet(params, UrlConfig.RESOURCE_USAGE_URL,
				EventsConfig.GET_RESOURCE_USAGE_SUCCESS,
				EventsConfig.GET_RESOURCE_USAGE_FAILURE);
	}

	private void initView() {
		rstv_tv_back = (TextView) findViewById(R.id.rstv_tv_back);
		rstv_tv_back.setOnClickListener(this);
		rstv_btn_space = (Button) findViewById(R.id.rstv_btn_space);
		rstv_btn_space.setOnClickListener(this);
		rstv_btn_facility = (Button) findViewById(R.id.rstv_btn_facility);
		rstv_btn_facility.setOnClickListener(this);
		rstv_lv_contribution = (ListView) findViewById(R.id.rstv_lv_contribution);
		contributionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contributionList);
		rstv_lv_contribution.setAdapter(contributionAdapter);
		rstv_lv_usage = (ListView) findViewById(R.id.rstv_lv_usage);
		usageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, usageList);
		rstv_lv_usage.setAdapter(usageAdapter);
	}

	/**
	 * 网络get请求
	 * @param params 请求参数
	 * @param url 请求地址
	 * @param success 请求成功的type标识
	 * @param false1 请求失败的type标识
	 */
	private void httpGet(RequestParams params, String url, final int success, final int false1) {
		client.get(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is decoded with the platform's default charset; the raw JSON travels in
				// the event and is parsed on the main thread.
				String json = new String(arg2);
				EventBus.getDefault().post(new RegulationEvents(success, json));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] arg2,
					Throwable arg3) {
				// A failure carries no payload; only the event type tells the subscriber which
				// request failed.
				EventBus.getDefault().post(new RegulationEvents(false1, null));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rstv_tv_back://后退
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.rstv_btn_space://空间建设率
			startActivity(new Intent(this, SpaceEstablishView.class));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.rstv_btn_facility://设备使用统计
			startActivity(new Intent(this, FacilityUsageView.class));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 只处理本页的资源贡献和资源使用事件，子页面的事件不处理
	 * @param events
	 */
	public void onEventMainThread(RegulationEvents events) {
		// Runs on the main thread, so the lists and adapters can be changed here without locking.
		switch (events.getType()) {
		case EventsConfig.GET_RESOURCE_CONTRIBUTION_SUCCESS:
			setList((String) events.getObject(), contributionList, "个");
			contributionAdapter.notifyDataSetChanged();
			break;
		case EventsConfig.GET_RESOURCE_USAGE_SUCCESS:
			setList((String) events.getObject(), usageList, "次");
			usageAdapter.notifyDataSetChanged();
			break;
		// Failures change nothing: each list keeps what it held, which is empty on the first load.
		case EventsConfig.GET_RESOURCE_CONTRIBUTION_FAILURE:
		case EventsConfig.GET_RESOURCE_USAGE_FAILURE:
			break;
		default:
			break;
		}
	}

	//解析{"cat":[地区],"data":[数量]}，按返回顺序生成"NO.k 地区 数量"
	private void setList(String json, List<String> list, String unit) {
		// The list is cleared first so that a repeated answer replaces the rows instead of adding
		// to them. If the JSON is bad, the list keeps only the rows added before the error.
		list.clear();
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray cat = jsonObj.getJSONArray("cat");
			JSONArray data = jsonObj.getJSONArray("data");
			for (int i = 0; i < cat.length(); i++) {
				// Example: {"cat":["A","B"],"data":[12,5]} with unit 个 gives "NO.1 A  12个" and
				// "NO.2 B  5个". The rank is the position in the reply, and a missing data entry
				// shows as 0.
				list.add("NO." + (i + 1) + " " + cat.getString(i) + "  " + data.optInt(i) + unit);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
