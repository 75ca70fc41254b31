/*
 * Lets the user pick one of their followed users to mention, by loading that list once from the
 * server, showing it and filtering it as the user types. listFriends holds every loaded entry and
 * listFriendsCur, the adapter's backing list, holds the current matches; the network response
 * fills both and the search watcher rebuilds the second. Tapping an entry returns its name to the
 * caller with result code 2 and finishes; the back control closes the keyboard and cancels.
 */
package com.iflytek.EducationCloudClient.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.AtAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.AtModel;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ 人界面
 * */
public class AtActivity extends BaseActivity {
	private EduApplication app;
	private UserInfo userInfo;

	private AsyncHttpClient client;
	private EditText editSearch;
	private ListView listView;
	private List<AtModel> listFriends;// 所有的好友集合
	private List<AtModel> listFriendsCur;// 当前搜索得到的好友集合
	private AtAdapter atAdapter;
	/**
	 * Static, so every onCreate overwrites it; the back handler uses it to close the keyboard.
	 */
	private static InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EduApplication) getApplicationContext();
		userInfo = app.getUserInfo();
		client = app.getClient();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Must run after userInfo and client are set, because init calls GetFriends, which reads
		// both.
		init();
	}

	// 初始化控件
	private void init() {
		setContentView(R.layout.at_layout);
		editSearch = (EditText) findViewById(R.id.at_search);
		listView = (ListView) findViewById(R.id.at_friends_list);
		listFriends = new ArrayList<AtModel>();
		listFriendsCur = new ArrayList<AtModel>();
		// The adapter holds this list object itself, so the code only changes it in place with
		// clear and add and then calls notifyDataSetChanged; assigning a new list would leave the
		// adapter showing the old one.
		atAdapter = new AtAdapter(this, listFriendsCur);
		listView.setAdapter(atAdapter);
		GetFriends();

		findViewById(R.id.at_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imm.hideSoftInputFromWindow(editSearch.getWindowToken(),
								0); // 强制隐藏键盘
						AtActivity.this.finish();
						setResult(RESULT_CANCELED);
						AtActivity.this.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
					}
				});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent();
				// position indexes the filtered listFriendsCur, which is the list on screen, not
				// listFriends.
				i.putExtra("name", listFriendsCur.get(position).getName());
				AtActivity.this.setResult(2,i);
				AtActivity.this.finish();
				AtActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Case-sensitive substring match: "Li" keeps "Lily" but not "lily", and an empty
				// query keeps every name, which restores the full list.
				String sName = editSearch.getText().toString();
				listFriendsCur.clear();
				for (AtModel atModel : listFriends) {
					if (atModel.getName().contains(sName)) {
						listFriendsCur.add(atModel);
					}
				}
				atAdapter.notifyDataSetChanged();
			}
		});
	}

	private void GetFriends() {
		RequestParams params = new RequestParams();
		// Asks for up to 1000 followed users in one request; nothing here asks for more.
		params.put("limit", 1000);
		params.put("mid", userInfo.getUid());
		params.put("act", "getMyFollowing");
		client.get("http://sns.edu-cloud.example/SNS/index.php?app=mobileapi&mod=UserSpace",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.showErrorToast(AtActivity.this, "获取信息失败！请检查网络");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String strBody = new String(responseBody);
						// Strips leading byte order marks, which would make the JSONObject parse
						// fail.
						while (strBody.startsWith("\ufeff")) {
							strBody = strBody.substring(1);
						}
						Log.e("MY_FRIENDS", strBody);
						try {
							JSONObject jBody = new JSONObject(strBody);
							JSONArray jArray = jBody.getJSONArray("data");
							for (int i = 0; i < jArray.length(); i++) {
								AtModel atModel = new AtModel();
								atModel.setHead(jArray.getJSONObject(i).getString("avatar_middle"));
								atModel.setName(jArray.getJSONObject(i).getString("uname"));
								// Entries go into both lists so the full list shows at once; if a
								// query was typed before the response arrived, they show
								// unfiltered until the text changes again.
								listFriends.add(atModel);
								listFriendsCur.add(atModel);
							}
							
							atAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showErrorToast(AtActivity.this, "获取信息失败！请检查网络");
						}
					}
				});
	}
}
