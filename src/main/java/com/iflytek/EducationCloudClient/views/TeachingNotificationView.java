/*
 * Shows the top three entries of four ranking categories over the last 30 days. onCreate registers
 * on EventBus and binds the twelve labels. initMonthData then uses getLastMonth to build the date
 * range and sends one GET with timeStart and timeEnd. The reply arrives as a RegulationEvents on
 * the main thread. There setModels fills four lists from the JSON keys zygx, kjks, zysy and sbsy,
 * and setText writes up to three names from each list into "NO.n" labels. The lists are only ever
 * appended to, never cleared.
 */
package com.iflytek.EducationCloudClient.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.RegulationEvents;
import com.iflytek.EducationCloudClient.models.RegulationModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachingNotificationView extends BaseActivity implements
		View.OnClickListener {

	private TextView tnv_tv_back;
	private EduApplication app;
	private AsyncHttpClient client;
	/**
	 * All four lists reuse the cityName field: it holds a city for zygx, a plain string for kjks,
	 * a subject for zysy and a type for sbsy.
	 */
	private List<RegulationModel> zygxModels = new ArrayList<RegulationModel>();
	private List<RegulationModel> zysyModels = new ArrayList<RegulationModel>();
	private List<RegulationModel> kjksModels = new ArrayList<RegulationModel>();
	private List<RegulationModel> sbsyModels = new ArrayList<RegulationModel>();
	/**
	 * Thirty yyyyMMdd strings, with index 0 as today and index 29 as 29 days earlier.
	 */
	private String[] lastMonth;
	private TextView tnv_tv_contributionNo1;
	private TextView tnv_tv_contributionNo2;
	private TextView tnv_tv_contributionNo3;
	private TextView tnv_tv_usageNo1;
	private TextView tnv_tv_usageNo2;
	private TextView tnv_tv_usageNo3;
	private TextView tnv_tv_establishNo1;
	private TextView tnv_tv_establishNo2;
	private TextView tnv_tv_establishNo3;
	private TextView tnv_tv_facilityNo1;
	private TextView tnv_tv_facilityNo2;
	private TextView tnv_tv_facilityNo3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before initMonthData sends the request, so the reply event has a subscriber.
		EventBus.getDefault().register(this);
		app = (EduApplication) getApplicationContext();
		client = app.getClient();
		setContentView(R.layout.teaching_notification_view);
		initView();
		// Runs after initView, so the labels are bound before any reply can reach setText.
		initMonthData();
	}
	
	private void initView(){
		tnv_tv_back = (TextView)findViewById(R.id.tnv_tv_back);
		tnv_tv_back.setOnClickListener(this);
		/**
		 * 0-1资源贡献， 1-1资源使用， 2-1空间建设率， 3-1设备使用
		 */
		tnv_tv_contributionNo1= (TextView)findViewById(R.id.tnv_tv_contributionNo1);
		tnv_tv_contributionNo2= (TextView)findViewById(R.id.tnv_tv_contributionNo2);
		tnv_tv_contributionNo3= (TextView)findViewById(R.id.tnv_tv_contributionNo3);
		tnv_tv_usageNo1= (TextView)findViewById(R.id.tnv_tv_usageNo1);
		tnv_tv_usageNo2= (TextView)findViewById(R.id.tnv_tv_usageNo2);
		tnv_tv_usageNo3= (TextView)findViewById(R.id.tnv_tv_usageNo3);
		tnv_tv_establishNo1= (TextView)findViewById(R.id.tnv_tv_establishNo1);
		tnv_tv_establishNo2= (TextView)findViewById(R.id.tnv_tv_establishNo2);
		tnv_tv_establishNo3= (TextView)findViewById(R.id.tnv_tv_establishNo3);
		tnv_tv_facilityNo1= (TextView)findViewById(R.id.tnv_tv_facilityNo1);
		tnv_tv_facilityNo2= (TextView)findViewById(R.id.tnv_tv_facilityNo2);
		tnv_tv_facilityNo3= (TextView)findViewById(R.id.tnv_tv_facilityNo3);
	}

	private void initMonthData(){
		lastMonth = getLastMonth();
		RequestParams params = new RequestParams();
		// The last element is the oldest day, so the range runs from 29 days ago (timeStart) up to
		// today (timeEnd).
		params.put("timeStart", lastMonth[lastMonth.length-1]);
		params.put("timeEnd", lastMonth[0]);
		httpGet(params,"http://platform.example/track/index.php?m=Home&c=ResourceRadar&a=topList",
				EventsConfig.GET_TEACHING_NOTIFICATION_SUCCESS, 
				EventsConfig.GET_TEACHING_NOTIFICATION_FAILURE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tnv_tv_back:
			// This back button finishes without a custom exit animation.
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 网络get请求
	 * @param params 请求参数
	 * @param url 请求地址
	 * @param success 请求成功的type标识
	 * @param false1 请求失败的type标识
	 */
	private void httpGet(RequestParams params,String url,final int success,final int false1) {
		client.get(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = new String(arg2);
				EventBus.getDefault().post(new RegulationEvents(success, json));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] arg2,
					Throwable arg3) {
				EventBus.getDefault().post(new RegulationEvents(false1, null));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Subscribes to BaseEvents on a background thread but handles no type.
	 */
	public void onEventAsync(BaseEvents events) throws IOException {
		int type = events.getType();
		switch (type) {
		default:
			break;
		}
	}

	/**
	 * 请求返回的数据在主线程中解析并显示
	 * @param events
	 */
	public void onEventMainThread(RegulationEvents events) {
		// Runs on the main thread so the text views can be set here. On a failure the views keep
		// whatever text they already had.
		int type = events.getType();
		switch (type) {
		case EventsConfig.GET_TEACHING_NOTIFICATION_SUCCESS:
			String json = (String)events.getObject();
			// setModels must run first, because setText only reads the lists it fills.
			setModels(json);
			setText();
			break;
		case EventsConfig.GET_TEACHING_NOTIFICATION_FAILURE:
			break;
		default:
			break;
		}
	}

	/**
	 * For each list, three or more entries fill all three labels, two fill the first two, one
	 * fills the first and zero fills none. Labels left untouched keep their current text, and
	 * entries past the third are ignored.
	 */
	private void setText(){
		if (zygxModels.size() >= 3) {
			tnv_tv_contributionNo1.setText("NO.1 "+zygxModels.get(0).getCityName());
			tnv_tv_contributionNo2.setText("NO.2 "+zygxModels.get(1).getCityName());
			tnv_tv_contributionNo3.setText("NO.3 "+zygxModels.get(2).getCityName());
		}else if(zygxModels.size() == 2){
			tnv_tv_contributionNo1.setText("NO.1 "+zygxModels.get(0).getCityName());
			tnv_tv_contributionNo2.setText("NO.2 "+zygxModels.get(1).getCityName());
		}else if(zygxModels.size() == 1){
			tnv_tv_contributionNo1.setText("NO.1 "+zygxModels.get(0).getCityName());
		}
		if (zysyModels.size() >= 3) {
			tnv_tv_usageNo1.setText("NO.1 "+zysyModels.get(0).getCityName());
			tnv_tv_usageNo2.setText("NO.2 "+zysyModels.get(1).getCityName());
			tnv_tv_usageNo3.setText("NO.3 "+zysyModels.get(2).getCityName());
		}else if(zysyModels.size() == 2){
			tnv_tv_usageNo1.setText("NO.1 "+zysyModels.get(0).getCityName());
			tnv_tv_usageNo2.setText("NO.2 "+zysyModels.get(1).getCityName());
		}else if(zysyModels.size() == 1){
			tnv_tv_usageNo1.setText("NO.1 "+zysyModels.get(0).getCityName());
		}
		if (kjksModels.size() >= 3) {
			tnv_tv_establishNo1.setText("NO.1 "+kjksModels.get(0).getCityName());
			tnv_tv_establishNo2.setText("NO.2 "+kjksModels.get(1).getCityName());
			tnv_tv_establishNo3.setText("NO.3 "+kjksModels.get(2).getCityName());
		}else if(kjksModels.size() == 2){
			tnv_tv_establishNo1.setText("NO.1 "+kjksModels.get(0).getCityName());
			tnv_tv_establishNo2.setText("NO.2 "+kjksModels.get(1).getCityName());
		}else if(kjksModels.size() == 1){
			tnv_tv_establishNo1.setText("NO.1 "+kjksModels.get(0).getCityName());
		}
		if (sbsyModels.size() >= 3) {
			tnv_tv_facilityNo1.setText("NO.1 "+sbsyModels.get(0).getCityName());
			tnv_tv_facilityNo2.setText("NO.2 "+sbsyModels.get(1).getCityName());
			tnv_tv_facilityNo3.setText("NO.3 "+sbsyModels.get(2).getCityName());
		}else if(sbsyModels.size() == 2){
			tnv_tv_facilityNo1.setText("NO.1 "+sbsyModels.get(0).getCityName());
			tnv_tv_facilityNo2.setText("NO.2 "+sbsyModels.get(1).getCityName());
		}else if(sbsyModels.size() == 1){
			tnv_tv_facilityNo1.setText("NO.1 "+sbsyModels.get(0).getCityName());
		}
	}
	/**
	 * 资源贡献保存的是城市,其他几项保存的是其他信息
	 * 因为下边这样设置是为了资源贡献布局上方便显示
	 * @param json
	 */
	private void setModels(String json){
		// The keys are read in the order zygx, kjks, zysy, sbsy, and a missing key throws and ends
		// parsing. Example: with no "zysy" key, zygx and kjks are filled while zysy and sbsy stay
		// as they were.
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray zygxArr = jsonObj.getJSONArray("zygx");
			for (int i = 0; i < zygxArr.length(); i++) {
				RegulationModel model = new RegulationModel();
				// Each zygx entry is an object, and its "city" field is read; optString gives ""
				// when the field is absent.
				JSONObject temp = zygxArr.optJSONObject(i);
				model.setCityName(temp.optString("city"));
				zygxModels.add(model);
			}
			JSONArray kjksArr = jsonObj.getJSONArray("kjks");
			for (int i = 0; i < kjksArr.length(); i++) {
				RegulationModel model = new RegulationModel();
				// kjks entries are plain strings rather than objects.
				model.setCityName(kjksArr.optString(i));
				kjksModels.add(model);
			}
			JSONArray zysyArr = jsonObj.getJSONArray("zysy");
			for (int i = 0; i < zysyArr.length(); i++) {
				RegulationModel model = new RegulationModel();
				JSONObject temp = zysyArr.optJSONObject(i);
				// zysy entries are objects, and their "subject" field is stored as the name.
				model.setCityName(temp.optString("subject"));
				zysyModels.add(model);
			}
			JSONArray sbsyArr = jsonObj.getJSONArray("sbsy");
			for (int i = 0; i < sbsyArr.length(); i++) {
				RegulationModel model = new RegulationModel();
				JSONObject temp = sbsyArr.optJSONObject(i);
				// sbsy entries are objects, and their "type" field is stored as the name.
				model.setCityName(temp.optString("type"));
				sbsyModels.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取最近30天的日期，从今天开始倒序
	 * @return
	 */
	public String[] getLastMonth(){
		// The calendar starts at the current time in the default time zone and moves back one day
		// per pass.
		Calendar c=Calendar.getInstance();
		String[] dateStrs = new String[30];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		for (int i = 0; i < 30; i++) {
			// Formatting happens before stepping back, which makes index 0 today.
			dateStrs[i] = sdf.format(new Date(c.getTimeInMillis()));
			c.add(Calendar.DATE, -1);
		}
		return dateStrs;
	}
}
