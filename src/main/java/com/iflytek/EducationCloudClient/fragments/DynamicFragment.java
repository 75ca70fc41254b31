/*
 * Shows one user's space header (avatar, name, feed, follower, following and credit counts, unread
 * badge) above a paged feed list inside a pull-to-refresh scroll view. Every request goes through
 * httpGet, which carries a message code to the response and hands the raw body to handleMessage on
 * the main thread; that code alone decides whether the body replaces the list, is appended to it,
 * fills the header, or reports a failure. The page counter is shared by pull-down, pull-up, share
 * and event-bus refreshes, and each request builder reads userInfo, so the "userInfo" argument
 * must be set before the view is created.
 */
package com.iflytek.EducationCloudClient.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.UserDynamicAdapter;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.ListViewForScrollView;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.DynamicEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.models.UserDynamicInfo;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.models.UserSpaceInfo;
import com.iflytek.EducationCloudClient.views.AddDynamicActivity;
import com.iflytek.EducationCloudClient.views.SettingActivity;
import com.iflytek.EducationCloudClient.views.UserFollowActivity;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.JsonUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户动态
 */
public class DynamicFragment extends Fragment implements Handler.Callback,
		View.OnClickListener {
	/**
	 * Page size sent as "limit" with every feed request.
	 */
	private final static int LIST_LIMIT = 10;
	/**
	 * Message codes double as the request tag given to httpGet and as Message.what in
	 * handleMessage; the same value must be used on both sides.
	 */
	public static final int GET_DYNAMIC_SUCESS = 1;
	public static final int GET__FALSE = 2;
	private static final int ON_UP_FRESH = 4;
	private static final int GET_USER_SPACE = 3;
	private static String TAG = "DynamicFragment";
	private Context context;
	private View fragmentview;
	private Handler handler;
	private Button addDynamic;
	private ListViewForScrollView listViewDynamic;
	private EduApplication app;
	private AsyncHttpClient client = null;

	private ArrayList<UserDynamicInfo> userDynamicInfoArrayList = null;
	private UserDynamicAdapter userDynamicAdapter = null;
	/**
	 * One-based page of the feed last asked for; full reloads reset it to 1 and pull-up moves it
	 * forward, and it is stepped back when a pull-up brings nothing.
	 */
	private int page = 1;
	private ImageView headerImage;
	private TextView nameText;
	private TextView dynamicText;// 动态
	private TextView followerText;// 跟随我的
	private TextView followingText;// 我所跟随的
	private TextView userCreditText;// 我的积分
	private TextView messageCount;
	private ImageView messageRedBg;
	private PullToRefreshScrollView scrollView;
	private UserInfo userInfo;
	private UserSpaceInfo userSpaceInfo;
	private ImageView setting;
	private RelativeLayout dynamiclayout;
	private RelativeLayout followerLayout;
	private RelativeLayout followingLayout;
	private RelativeLayout userCreditLayout;
	/**
	 * 更新用户空间信息
	 */
	public static final int REFRESH_USERSPACE = 2721;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentview = inflater.inflate(R.layout.fragment_dynamic, container,
				false);
		handler = new Handler(this);
		context = inflater.getContext();
		app = (EduApplication) context.getApplicationContext();
		client = app.getClient();
		// The fragment needs arguments holding a serialized "userInfo"; without an arguments
		// bundle this call throws.
		userInfo = (UserInfo) getArguments().getSerializable("userInfo");
		EventBus.getDefault().register(this);
		init(fragmentview);
		if (userInfo != null) {
			// The loading dialog is dismissed only by GET_DYNAMIC_SUCESS or GET__FALSE, so the
			// feed response, not the space-info response, ends it.
			DialogUtil.showLoadingDialog(context);
			getUserSpaceInfo();
			getUserDynamic(GET_DYNAMIC_SUCESS);
		}

		return fragmentview;
	}

	public void init(View v) {
		listViewDynamic = (ListViewForScrollView) v
				.findViewById(R.id.fragment_dynamic_listview);
		headerImage = (ImageView) v.findViewById(R.id.dynamic_head_image);
		nameText = (TextView) v.findViewById(R.id.fragment_dynamic_name);
		dynamicText = (TextView) v.findViewById(R.id.fragment_dynamic_dynamic);
		followerText = (TextView) v.findViewById(R.id.fragment_dynamic_follower);
		followingText = (TextView) v
				.findViewById(R.id.fragment_dynamic_following);
		userCreditText = (TextView) v
				.findViewById(R.id.fragment_dynamic_usercredit);
		messageCount = (TextView) v
				.findViewById(R.id.fragment_dynamic_message_textcount);
		messageRedBg = (ImageView) v
				.findViewById(R.id.fragment_dynamic_message_redbg);
		scrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.dynamic_scrollview);
		dynamiclayout = (RelativeLayout) v
				.findViewById(R.id.fragment_layout_dynamic);
		dynamiclayout.setOnClickListener(this);
		followingLayout = (RelativeLayout) v
				.findViewById(R.id.fragment_layout_following);
		followingLayout.setOnClickListener(this);
		followerLayout = (RelativeLayout) v
				.findViewById(R.id.fragment_layout_follower);
		followerLayout.setOnClickListener(this);
		userCreditLayout = (RelativeLayout) v
				.findViewById(R.id.fragment_layout_usercredit);
		userCreditLayout.setOnClickListener(this);
		// The unread badge stays hidden until a space-info response reports a count other than
		// "0".
		messageRedBg.setVisibility(View.GONE);
		messageCount.setVisibility(View.GONE);
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull-down starts over from page 1, and the GET_DYNAMIC_SUCESS tag
						// makes the response replace the list.
						page = 1;
						getUserSpaceInfo();
						getUserDynamic(GET_DYNAMIC_SUCESS);
					}

					/**
					 * 上拉加载，非第一页面加载
					 */
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// With page 1 loaded, a pull-up asks for page 2; the ON_UP_FRESH tag makes
						// the response be appended to the current list.
						page++;
						getUserDynamic(ON_UP_FRESH);
					}
				});
		nameText.setText(userInfo.getUname());
		setting = (ImageView) v.findViewById(R.id.fragment_dynamic_setting);
		setting.setOnClickListener(this);
		addDynamic = (Button) v.findViewById(R.id.fragment_add_dynamic);
		addDynamic.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserSpaceInfo() {
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		params.put("act", "getUserInfo");
		httpGet(params,
				"http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace",
				GET_USER_SPACE);
	}

	/**
	 * 获取用户动态消息
	 */
	private void getUserDynamic(int msg) {
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getCyuid());
		params.put("limit", LIST_LIMIT);
		params.put("page", page);
		params.put("act", "getFeedList");
		httpGet(params,
				"http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace",
				msg);
	}

	/**
	 * Paired with the register in onCreateView, which runs again each time the view is recreated.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * By EventBus's naming rule this runs on a background thread, so it only posts a message and
	 * lets handleMessage start the request on the main thread; avatar changes and explicit space
	 * refreshes both end in a reload of the header counts.
	 */
	public void onEventAsync(BaseEvents event) throws IOException {
		System.out.println("onEventAsync");
		switch (event.getType()) {
		case EventsConfig.REFRESH_AVATAR:
		case REFRESH_USERSPACE:
			handler.sendEmptyMessage(REFRESH_USERSPACE);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread by EventBus's naming rule; a share event carries a String array
	 * whose first element is the body and second the sid.
	 */
	public void onEventMainThread(DynamicEvents event) {
		System.out.println("onEventMainThread");
		switch (event.getType()) {
		case EventsConfig.DYNAMIC_SHARE:
			String[] share = (String[]) event.getObject();
			HttpShareFeed(share[0], share[1]);
			break;
		// There is no break here on purpose: after a like, the list is redrawn and then the whole
		// space and feed are reloaded from page 1.
		case EventsConfig.DYNAMIC_LIKE_CLICK:
			userDynamicAdapter.notifyDataSetChanged();
			// 继续执行刷新
		case EventsConfig.DYNAMIC_REFRESH:
			page = 1;
			getUserSpaceInfo();
			getUserDynamic(GET_DYNAMIC_SUCESS);
			break;
		default:
			break;
		}
	}

	/**
	 * 分享消息
	 */
	private void HttpShareFeed(String body, String sid) {
		RequestParams params = new RequestParams();
		params.put("mid", userInfo.getUid());
		params.put("body", body);
		params.put("sid", sid);
		client.get(
				"http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=shareFeed&type=feed&app_name=public&curtable=feed",
				params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						String jsonString = new String(bytes);
						// Strips any leading byte order marks, which would make JSONObject fail to
						// parse the body.
						while (jsonString.startsWith("\ufeff"))
							jsonString = jsonString.substring(1);
						Log.e("SHARE_DYNAMIC", jsonString);
						try {
							JSONObject jsonObject = new JSONObject(jsonString);
							if (jsonObject.getInt("status") == 1) {
								page = 1;
								getUserDynamic(GET_DYNAMIC_SUCESS);
								ToastUtil.showHookToast(context, "转发成功");
							} else {
								ToastUtil.showErrorToast(context, "转发失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showErrorToast(context, "转发失败");
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						ToastUtil.showErrorToast(context, "转发失败");
					}
				});
	}

	/**
	 * Sends a GET and forwards the body as a String with Message.what set to msg, so handleMessage
	 * can choose how to parse it; every failure, whatever its tag, becomes GET__FALSE.
	 */
	private void httpGet(RequestParams params, String url, final int msg) {
		client.get(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String jsonString = new String(bytes);
				Log.e(String.valueOf(msg), jsonString);
				Message message = new Message();
				message.what = msg;
				message.obj = new String(bytes);
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// A failed pull-up asks for the same page again next time
				if (msg == ON_UP_FRESH) {
					page--;
				}
				handler.sendEmptyMessage(GET__FALSE);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GET_DYNAMIC_SUCESS:
			// A full reload builds a new adapter over the newly parsed list; a null parse result
			// keeps the old adapter and list on screen.
			DialogUtil.cancleLoadingDialog(context);
			userDynamicInfoArrayList = JsonUtil.getDynamicInfo(msg.obj
					.toString(), null);
			if (userDynamicInfoArrayList != null) {
				userDynamicAdapter = new UserDynamicAdapter(context,
						userDynamicInfoArrayList);
				listViewDynamic.setAdapter(userDynamicAdapter);
			}
			// Every feed outcome ends the pull-to-refresh animation and restores both pull
			// directions, undoing the PULL_FROM_START mode set when the feed count is tapped.
			scrollView.onRefreshComplete();
			scrollView.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		// Also reached when the space-info request fails, so that failure shows the toast too.
		case GET__FALSE:
			Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
			DialogUtil.cancleLoadingDialog(context);
			scrollView.onRefreshComplete();
			scrollView.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		// Passing the existing list to the parser lets the size check detect growth: with 10 items
		// held, a reply that leaves 10 means no new page, so page goes back (3 to 2) and the next
		// pull-up asks for page 3 again.
		case ON_UP_FRESH:
			// If no full load has succeeded yet, a pull-up reply is dropped and page stays
			// advanced.
			if (userDynamicInfoArrayList != null) {
				int size = userDynamicInfoArrayList.size();
				JsonUtil
						.getDynamicInfo(msg.obj.toString(),
								userDynamicInfoArrayList);
				if (userDynamicInfoArrayList.size() > size) {
					userDynamicAdapter.notifyDataSetChanged();
				} else {
					page--;
				}
			}
			scrollView.onRefreshComplete();
			scrollView.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		// Fills the header only; this branch does not touch the loading dialog or the refresh
		// animation.
		case GET_USER_SPACE:
			userSpaceInfo = JsonUtil.getUserSpaceinfo((String) msg.obj);
			if (userSpaceInfo != null) {
				setUserSpaceInfo();
			}
			break;
		case REFRESH_USERSPACE:
			System.out.println("REFRESH_USERSPACE");
			getUserSpaceInfo();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Copies the parsed space info into the header views and loads the middle-size avatar through
	 * the shared ImageLoader with the application's circle-avatar options.
	 */
	private void setUserSpaceInfo() {
		nameText.setText(userInfo.getUname());
		ImageLoader.getInstance().displayImage(
				userSpaceInfo.getAvatar().getAvatar_middle(), headerImage,
				app.getOptionsForCircleAvatar());
		dynamicText.setText(userSpaceInfo.getFeed_count());
		followerText.setText(userSpaceInfo.getFollower_count());
		followingText.setText(userSpaceInfo.getFollowing_count());
		userCreditText.setText(userSpaceInfo.getUserCredit());
		// 消息
		if ("0".equals(userSpaceInfo.getUnread_information_total())) {
			messageRedBg.setVisibility(View.GONE);
			messageCount.setVisibility(View.GONE);
		} else {
			messageRedBg.setVisibility(View.VISIBLE);
			messageCount.setVisibility(View.VISIBLE);
			messageCount.setText(userSpaceInfo.getUnread_information_total());
		}
	}

	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.fragment_add_dynamic:
			intent = new Intent(context, AddDynamicActivity.class);
			context.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.fragment_dynamic_setting:
			intent = new Intent(context, SettingActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("userInfo", userInfo);
			intent.putExtras(bundle);
			context.startActivity(intent);
			getActivity()
					.overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.fragment_layout_dynamic:
			// Limits the next refresh to the top-pull direction before starting it; handleMessage
			// puts both directions back once the reload finishes.
			scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			scrollView.setRefreshing();
			break;
		case R.id.fragment_layout_following:
			intent = new Intent(context, UserFollowActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("userInfo", userInfo);
			intent.putExtras(bundle);
			// "type" tells UserFollowActivity which list to show; the follower branch below passes
			// "follower" in the same way.
			intent.putExtra("type", "following");
			context.startActivity(intent);
			getActivity()
					.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.fragment_layout_follower:
			intent = new Intent(context, UserFollowActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("userInfo", userInfo);
			intent.putExtra("type", "follower");
			intent.putExtras(bundle);
			context.startActivity(intent);
			getActivity()
					.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		}
	}
}
