/*
 * Shows a paged list of the followers, or the followed users, of the user passed in the intent.
 * The "type" extra chooses the act request parameter and the title. The first page is requested in
 * onCreate when userInfo is present, and later pages are requested when the list is pulled up from
 * its end. Both network callbacks pass the result to handleMessage as a GET_SUCESS,
 * ON_REFRESH_SUCESS or GET_FALSE message. That method builds the adapter from the first page and
 * appends later pages, moving page back when a later page adds nothing or fails. onDestroy posts a
 * refresh event before unregistering from EventBus.
 */
package com.iflytek.EducationCloudClient.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.UserFollowAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.UserFollowEvents;
import com.iflytek.EducationCloudClient.fragments.DynamicFragment;
import com.iflytek.EducationCloudClient.models.UserFollowingInfo;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 用户的关注/粉丝列表
 * act follower(粉丝), getMyFollowing(关注)
 */
public class UserFollowActivity extends BaseActivity implements Handler.Callback {
	private  PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private Button back;
	/**
	 * One-based number of the page most recently requested; it is sent as the "page" parameter.
	 */
	private int page=1;
	private UserFollowAdapter userFollowAdapter ;
	/**
	 * Stays null until the first page parses; later pages are appended into this same list.
	 */
	private ArrayList<UserFollowingInfo> userFollowingInfos;
	private static final int LIMIT=10;
	private EduApplication app;
	private AsyncHttpClient client;
	/**
	 * Message codes for handleMessage: GET_SUCESS marks the first load, ON_REFRESH_SUCESS a
	 * pull-up load, and GET_FALSE any failure.
	 */
	private static final int GET_SUCESS=1;
	private static final int ON_REFRESH_SUCESS=2;
	private static final int GET_FALSE=3;
	private  Handler handler;
	private UserInfo userInfo;
	private String act;
	private String type;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.following_layout);
		app = (EduApplication) getApplicationContext();
		client=app.getClient();
		EventBus.getDefault().register(this);
	    // Without a userInfo extra, no first load is started.
	    userInfo=( UserInfo) getIntent().getSerializableExtra("userInfo");
	    type=getIntent().getStringExtra("type");
		initView();
		// Must exist before getFollowinfo runs, because both network callbacks send through it.
		handler=new Handler(this);
	    // Any other type leaves act null, and initView titles the screen "粉丝" for every type
	    // except "following".
	    if ("follower".equals(type)) {
			act="follower";
		}else if ("following".equals(type)) {
			act="getMyFollowing";
		}
	    if (userInfo!=null) {
	    	DialogUtil.showLoadingDialog(this);
	    	getFollowinfo(GET_SUCESS);
		}
	}
	private void initView() {
		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.follow_layout_listview);
		// Only pulling from the end of the list triggers a load, so the pull-down callback stays
		// empty.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request. It steps back if that page adds no
				// rows or the request fails, so the next pull asks for the same page.
				page++;
				getFollowinfo(ON_REFRESH_SUCESS);
				
			}
		});
		listView =pullToRefreshListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(Color.parseColor("#d4dae6")));
		listView.setDividerHeight(1);
		back=(Button) findViewById(R.id.follow_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
				
			}
		});
		TextView textView=(TextView) findViewById(R.id.following_layout_title);
		if ("following".equals(type)) {
			textView.setText("关注");
		}else {
			textView.setText("粉丝");
		}
	}
	/**
	 * msg is the message type sent on success, so the first load and a pull-up load take different
	 * paths; failure always sends GET_FALSE, and a failed pull-up steps the page back first. Asks
	 * for page number page with LIMIT rows.
	 */
	private void getFollowinfo(final int msg) {
		RequestParams params = new RequestParams();
		// The shown user's uid is sent as "mid".
		params.put("mid", userInfo.getUid());
		params.put("page", page);
		params.put("limit", LIMIT);
		params.put("act", act);
		client.get( "http://platform.example/SNS/index.php?app=mobileapi&mod=UserSpace", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println( new String(responseBody));
				Message message=new Message();
				message.what=msg;
				message.obj=new String(responseBody);
				// The body is sent as the message object, tagged with the caller's code, so
				// handleMessage decides between a first load and an append.
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (msg == ON_REFRESH_SUCESS) {
					page--;
				}
				handler.sendEmptyMessage(GET_FALSE);
			}
		});
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GET_SUCESS:
			DialogUtil.cancleLoadingDialog(this);
			// The first page is parsed with no list to append to, and a null result leaves the
			// list unset with no adapter created.
			userFollowingInfos=JsonUtil.getUserFollowInfo(msg.obj.toString(),null);
			if (userFollowingInfos!=null) {
				userFollowAdapter=new UserFollowAdapter(this, userFollowingInfos, "following",userInfo);
				listView.setAdapter(userFollowAdapter);
			}
			break;
		case ON_REFRESH_SUCESS:
			// No first page to add to (it failed or has not arrived yet): this page is dropped
			if (userFollowingInfos == null) {
				page--;
				pullToRefreshListView.onRefreshComplete();
				break;
			}
			// Row count before appending. Example: with 10 rows, a page 2 bringing 4 rows makes 14
			// > 10 and refreshes the view; a page 2 bringing 0 rows moves page back to 1.
			int count=userFollowingInfos.size();
			// 新一页的数据追加到已有列表中，没有新数据时页码回退
			JsonUtil.getUserFollowInfo(msg.obj.toString(), userFollowingInfos);
			if (userFollowingInfos.size() > count) {
				userFollowAdapter.notifyDataSetChanged();
			} else {
				page--;
			}
			pullToRefreshListView.onRefreshComplete();
			break;
		case GET_FALSE:
			DialogUtil.cancleLoadingDialog(this);
			pullToRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
		// Returning false reports the message as unhandled to the Handler.
		return false;
	}

	/**
	 * Subscribes to BaseEvents on a background thread; it reads the type but does nothing with it.
	 */
	public void onEventAsync(BaseEvents event) throws IOException {
        int type = event.getType();
		
	}

	/**
	 * Main-thread subscriber that handles no event type.
	 */
	public void onEventMainThread(BaseEvents event) {

		int type = event.getType();
		switch (type) {
		default:
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
		// The back key finishes with the slide animation and is still passed on to the base class.
		return super.onKeyDown(keyCode, event);
	};
	protected void onDestroy() {
		// Posted while still registered, so other subscribers are told to refresh the user space
		// when this screen closes.
		EventBus.getDefault().post(new UserFollowEvents(DynamicFragment.REFRESH_USERSPACE));
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	};

	

}
