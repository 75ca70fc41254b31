/*
 * Fetches per-city rates from the server and lists them. onCreate registers on EventBus, attaches
 * an adapter to spaceEstablishModels and sends one GET. httpGet turns the reply into a
 * RegulationEvents carrying either the success type and the body, or the failure type and null.
 * onEventMainThread then parses a successful body with getModels and appends the rows.
 * Registration happens before the request so the reply has a subscriber, and onDestroy
 * unregisters. The back button and the back key both finish with a slide-out animation.
 */
package com.iflytek.EducationCloudClient.views;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.SpaceEstablishAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.RegulationEvents;
import com.iflytek.EducationCloudClient.models.RegulationModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//空间建设率
public class SpaceEstablishView extends BaseActivity implements
	View.OnClickListener{

	private TextView sev_tv_back;//后退
	private ListView sev_lv_cityList;
	private SpaceEstablishAdapter spaceEstablishAdapter;
	/**
	 * The adapter shares this list object, so rows added here appear once notifyDataSetChanged is
	 * called.
	 */
	private List<RegulationModel> spaceEstablishModels = new ArrayList<RegulationModel>();
	private EduApplication app;
	private AsyncHttpClient client;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before httpGet, or the posted reply event would find no subscriber.
		EventBus.getDefault().register(this);
		app = (EduApplication) getApplicationContext();
		// The HTTP client is the single instance held by the application object, not one made for
		// this screen.
		client = app.getClient();
		setContentView(R.layout.space_establish_view);
		initView();
		// No query parameters are sent; the request is fully described by its address.
		httpGet(null,"http://platform.example/track/index.php?m=Home&c=Space&a=getTeacher", 
				EventsConfig.GET_SPACE_ESTABLISH_SUCCESS, 
				EventsConfig.GET_SPACE_ESTABLISH_FAILURE);
	}
	private void initView(){
		sev_tv_back = (TextView)findViewById(R.id.sev_tv_back);
		sev_tv_back.setOnClickListener(this);
		
		sev_lv_cityList = (ListView)findViewById(R.id.sev_lv_cityList);
		
		spaceEstablishAdapter = new SpaceEstablishAdapter(SpaceEstablishView.this,spaceEstablishModels );
		sev_lv_cityList.setAdapter(spaceEstablishAdapter);
	}
	/**
	 * 网络get请求
	 * @param params 请求参数
	 * @param url 请求地址
	 * @param success 请求成功的type标识
	 * @param false1 请求失败的type标识
	 */
	private void httpGet(RequestParams params,String url,final int success,final int false1) {
		// The activity is passed as the request's context, and the two type codes are captured by
		// the callbacks.
		client.get(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is decoded with the platform's default charset.
				String json = new String(arg2);
				EventBus.getDefault().post(new RegulationEvents(success, json));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] arg2,
					Throwable arg3) {
				// A failure event carries no body, and the main-thread handler ignores it.
				EventBus.getDefault().post(new RegulationEvents(false1, null));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sev_tv_back://后退
			finish();
			// Called after finish() so that the exit uses the slide animation.
			overridePendingTransition(R.anim.left_in,R.anim.right_out);
			break;
		default:
			break;
		}
	}
	/**
   	 * 监听物理键盘back键
   	 */
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
   		switch (keyCode) {
   		case KeyEvent.KEYCODE_BACK:
   			finish();
   			overridePendingTransition(R.anim.left_in,R.anim.right_out);
   			break;
   		default:
   			break;
   		}
   		// Even after finishing, the key is still passed on to the base class.
   		return super.onKeyDown(keyCode, event);
   	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * This background subscriber receives the same events but acts on no type.
	 */
	public void onEventAsync(RegulationEvents events) {
		int type = events.getType();
		switch (type) {
		default:
			break;
		}
	}
	/**
	 * 请求返回的数据在主线程中更新到列表
	 * @param events
	 */
	public void onEventMainThread(RegulationEvents events) {
		 // Runs on the main thread, so the adapter can be notified here. Each success event appends;
		 // rows from an earlier response are kept.
		 int type = events.getType();
		 switch (type) {
		case EventsConfig.GET_SPACE_ESTABLISH_SUCCESS:
				String json = (String)events.getObject();
				spaceEstablishModels.addAll( getModels(json));
				spaceEstablishAdapter.notifyDataSetChanged();
				break;
		case EventsConfig.GET_SPACE_ESTABLISH_FAILURE:
			break;
		}
	 }
	//解析数据，封装成实体集合
		private List<RegulationModel> getModels(String json){
			List<RegulationModel> models = new ArrayList<RegulationModel>();
			try {
				JSONObject jsonObj = new JSONObject(json);
				JSONArray cat = jsonObj.getJSONArray("cat");
				JSONArray data = jsonObj.getJSONArray("data");
				JSONArray online = jsonObj.getJSONArray("online");
				for (int i = 0; i < cat.length(); i++) {
					RegulationModel model = new RegulationModel();
					model.setCityName(cat.getString(i));
					// A shorter data or online array yields 0 instead of an out-of-range read.
					if(data.length() > i){
						model.setEstablishRate(data.getDouble(i));
					}else{
						model.setEstablishRate(0);
					}
					if(online.length() > i){
						model.setActiveRate(online.getDouble(i));
					}else{
						model.setActiveRate(0);
					}
					models.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return models;
		}
}
