/*
 * Shows the subject list fetched from the server, marks the user's current subject, and on a tap
 * opens GradeActivity with that subject's name and code. One request fills four parallel lists:
 * subject names, subject codes, grade names and grade codes. Index i of a name list matches index
 * i of its code list. The grade lists are handed to GradeActivity through a static setter in the
 * same callback that fills the rows. A static reference to the running instance lets kill() finish
 * this screen from elsewhere.
 */
package com.iflytek.EducationCloudClient.views.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.SubjectAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectActivity extends BaseActivity {
	/**
	 * Most recently created instance, used by kill(); it becomes null once that instance is
	 * destroyed.
	 */
	public static SubjectActivity intance;
	private TextView tvCurrent;
	private ListView  listView;
	private SubjectAdapter adapter;
	private EduApplication app;
	private UserInfo userInfo;
	/**
	 * Kept parallel to listSubjectCode by index; this is also the list object given to the
	 * adapter.
	 */
	private List<String> listSubject;
	private List<String> listSubjectCode;
	private List<String> listGrade;
	private List<String> listGradeCode;
	private AsyncHttpClient client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_layout);
		app = (EduApplication) getApplicationContext();
		userInfo =app.getUserInfo();
		client = app.getClient();
		intance = this;
		init();
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_in,R.anim.right_out);
			}
		});
		HttpGetSubject();
	}

	private void init() {
		listView  = (ListView) findViewById(R.id.subject_list);
		tvCurrent = (TextView) findViewById(R.id.subject_current);
		// Shows the stored subject and grade joined by a hyphen, e.g. "Math-Grade 7".
		tvCurrent.setText(userInfo.getSubject()+"-"+userInfo.getGrade());
		
		listSubject = new ArrayList<String>();
		listSubjectCode = new ArrayList<String>();
		listGrade = new ArrayList<String>();
		listGradeCode = new ArrayList<String>();
		
		// The list is still empty here, so indexOf returns -1 and no row is marked until the
		// response sets the current index again.
		adapter = new SubjectAdapter(this, listSubject, listSubject.indexOf(userInfo.getSubject()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Marks the tapped row, then passes the name and code at the same position, which
				// the parallel lists keep aligned.
				adapter.setCurrent(position);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(SubjectActivity.this,GradeActivity.class);
				intent.putExtra("subject", listSubject.get(position));
				intent.putExtra("subjectcode", listSubjectCode.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if it still refers to this instance, so destroying an older copy
		// does not drop a newer one.
		if (intance == this) intance = null;
	}

	/**
	 * Finishes the live instance if there is one and does nothing otherwise.
	 */
	public static void kill(){
		if (intance != null) intance.finish();
	}
	
	private void HttpGetSubject(){
		client.get("http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=getGradeSubjectList", null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String result = new String(responseBody);
				// Removes every leading byte-order mark, not just one, before JSON parsing.
				while (result.startsWith("\ufeff")) {
					result = result.substring(1);
				}
				Log.e("SUBJECT_GRADE", result);
				try {
					// Expects an object with "subjects" and "grades" arrays of name/code items; a
					// missing array or field throws and shows the error toast. For subjects
					// [{name:"Math",code:"02"}], listSubject becomes ["Math"] and listSubjectCode
					// ["02"].
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonSubject = jsonObject.getJSONArray("subjects");
					JSONArray jsonGrade = jsonObject.getJSONArray("grades");
					for(int i=0;i<jsonSubject.length();i++){
						listSubject.add(jsonSubject.getJSONObject(i).getString("name"));
						listSubjectCode.add(jsonSubject.getJSONObject(i).getString("code"));
					}
					for(int i=0;i<jsonGrade.length();i++){
						listGrade.add(jsonGrade.getJSONObject(i).getString("name"));
						listGradeCode.add(jsonGrade.getJSONObject(i).getString("code"));
					}
					// Now that the names are loaded, indexOf finds the user's subject (or -1 if
					// absent), and the list redraws with that row marked.
					adapter.setCurrent(listSubject.indexOf(userInfo.getSubject()));
					adapter.notifyDataSetChanged();
					GradeActivity.setListGrade(listGrade,listGradeCode);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showErrorToast(SubjectActivity.this, "获取信息失败！请检查网络");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			} 
		});
}
}
