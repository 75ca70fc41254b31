/*
 * Shows a list of UserFollowingInfo rows in follow_item views and lets the user follow or unfollow
 * each one. The list is held by reference, so the caller and the adapter share the same rows.
 * getView draws the follow icon and a mutual-friend badge from each row's flags. Tapping the icon
 * opens a confirm dialog, then a loading dialog, then an asynchronous GET to USER_BASE_URL. The
 * response goes through the Handler to handleMessage, which parses the JSON, updates the row's
 * following flag and redraws the list.
 */
package com.iflytek.EducationCloudClient.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.UrlConfig;
import com.iflytek.EducationCloudClient.models.UserFollowingInfo;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowAdapter extends BaseAdapter implements Handler.Callback {
	private Context context;
	private ArrayList<UserFollowingInfo> userFollowingInfos;
	private EduApplication app;
	private UserInfo userInfo;
	private AsyncHttpClient client;
	private String type;
	private Handler handler;
	/**
	 * Used as Message.what so handleMessage can tell a follow response from an unfollow response;
	 * arg1 carries the row index alongside it.
	 */
	private final static int FOLLOWER_SUCESS = 1;
	private final static int UNFOLLOW_SUCESS = 2;

	/**
	 * The context's application object must be an EduApplication or the cast throws. Handler(this)
	 * binds to the looper of the constructing thread, so building the adapter on the UI thread
	 * makes handleMessage run there.
	 */
	public UserFollowAdapter(Context context,
			ArrayList<UserFollowingInfo> userFollowingInfos, String type,
			UserInfo userInfo) {
		this.context = context;
		this.type = type;
		this.userFollowingInfos = userFollowingInfos;

		app = (EduApplication) context.getApplicationContext();
		client = app.getClient();
		this.userInfo = userInfo;
		handler = new Handler(this);
	}

	@Override
	public int getCount() {
		return userFollowingInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates and looks up child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		ViewHolder viewholder;
		if (null == convertView) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.follow_item, null);
			viewholder.add = (ImageView) convertView
					.findViewById(R.id.btn_fo_add);
			viewholder.heart = (ImageView) convertView
					.findViewById(R.id.follow_layout_image);
			viewholder.friend = (ImageView) convertView
					.findViewById(R.id.btn_fo_friend);
			viewholder.name = (TextView) convertView
					.findViewById(R.id.follow_text_name);
			viewholder.count = (TextView) convertView
					.findViewById(R.id.follow_text_count);
			convertView.setTag(viewholder);
		} else
			viewholder = (ViewHolder) convertView.getTag();
		// A value of exactly 1 means the current user already follows this person; any other value
		// shows the add icon.
		if (userFollowingInfos.get(position).getFollowing() == 1) {
			viewholder.add.setImageDrawable(context.getResources().getDrawable(
					R.drawable.fo_ing));
		} else {
			viewholder.add.setImageDrawable(context.getResources().getDrawable(
					R.drawable.fo_add));
		}

		// The badge appears only when both flags are 1. It is set to GONE otherwise so a recycled
		// view does not keep a badge from an earlier row.
		if (userFollowingInfos.get(position).getFollower() == 1
				&& userFollowingInfos.get(position).getFollowing() == 1) {
			viewholder.friend.setVisibility(View.VISIBLE);
			viewholder.friend.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.fo_friend));
		} else {
			viewholder.friend.setVisibility(View.GONE);
		}
		// The listener is set again on every bind so it captures this call's position rather than
		// the position a recycled view was first built for.
		viewholder.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read when the icon is tapped, not when the row was drawn, so a
				// change made by handleMessage picks the matching dialog.
				if (userFollowingInfos.get(position).getFollowing() == 1) {
					DialogUtil.showChooseDialog(context, "确定取消关注吗？",
							"取消", "确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogUtil.cancleChooseDialog(context);
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The confirm dialog closes before the loading dialog opens.
									// The loading dialog is closed later by handleMessage or by
									// onFailure.
									DialogUtil.cancleChooseDialog(context);
									DialogUtil.showLoadingDialog(context);
									unFollow(userFollowingInfos.get(position),
											position);
								}
							});
				} else {
					DialogUtil.showChooseDialog(context, "确定加关注吗？", "取消", "确定",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogUtil.cancleChooseDialog(context);
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogUtil.cancleChooseDialog(context);
									DialogUtil.showLoadingDialog(context);
									doFollow(userFollowingInfos.get(position),
											position);
								}
							});
				}

			}
		});
		viewholder.name.setText(userFollowingInfos.get(position).getUname());
		viewholder.count
				.setText(userFollowingInfos.get(position).getSchool());

		ImageLoader.getInstance().displayImage(
				userFollowingInfos.get(position).getAvatar_middle(),
				viewholder.heart, app.getOptionsForCircleAvatar());
		return convertView;
	}

	private void unFollow(UserFollowingInfo userFollowingInfo, int position) {
		RequestParams params = new RequestParams();
		params.put("act", "unFollow");
		params.put("fid", userFollowingInfo.getUid());
		// fid is the person in the row and uid is the signed-in user, so doFollow and unFollow
		// differ only in act and the message code.
		params.put("uid", userInfo.getUid());
		httpGet(params, UNFOLLOW_SUCESS, position);

	}

	private void doFollow(UserFollowingInfo userFollowingInfo, int position) {
		RequestParams params = new RequestParams();
		params.put("act", "doFollow");
		params.put("fid", userFollowingInfo.getUid());
		params.put("uid", userInfo.getUid());
		httpGet(params, FOLLOWER_SUCESS, position);
	}

	/**
	 * USER_BASE_URL names no act, so act travels as a request parameter. On failure only the
	 * loading dialog closes: no toast, and the row is unchanged.
	 */
	private void httpGet(RequestParams params, final int msg,
			final int position) {
		client.get(UrlConfig.USER_BASE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println(new String(responseBody));
						// The body is passed as a Message so that the list change and
						// notifyDataSetChanged run on the Handler's thread rather than in the
						// callback.
						Message message = new Message();
						message.what = msg;
						message.arg1 = position;
						message.obj = new String(responseBody);
						handler.sendMessage(message);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						DialogUtil.cancleLoadingDialog(context);
					}
				});
	}

	/**
	 * Caches the child views of one follow_item so getView skips repeated findViewById calls.
	 */
	class ViewHolder {
		ImageView heart;
		TextView name;
		TextView count;
		ImageView friend;
		ImageView add;

	}

	/**
	 * Both cases close the loading dialog and parse the body. With status true the row flag flips
	 * and the list redraws. With status false nothing changes and no toast is shown. A missing
	 * status key or a body that is not JSON shows the error toast.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case FOLLOWER_SUCESS:
			DialogUtil.cancleLoadingDialog(context);
			String result = msg.obj.toString();
			try {
				// strip leading byte order marks before parsing
				String bString = new String(result);
				while (bString.startsWith("\ufeff")) {
					bString = bString.substring(1);
				}
				JSONObject jsonObject = new JSONObject(bString);
				boolean status = jsonObject.getBoolean("status");
				if (status) {
					ToastUtil.showHookToast(context,
							jsonObject.getString("message"));
					// arg1 is the index captured when the request was sent; notifyDataSetChanged
					// reruns getView so the icon and badge follow the new flag.
					userFollowingInfos.get(msg.arg1).setFollowing(1);
					this.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showErrorToast(context, "操作失败");
			}

			break;
		case UNFOLLOW_SUCESS:
			DialogUtil.cancleLoadingDialog(context);
			result = msg.obj.toString();
			try {
				String bString = new String(result);
				// Removes every leading U+FEFF, not just one, since JSONObject rejects text that
				// starts with that character.
				while (bString.startsWith("\ufeff")) {
					bString = bString.substring(1);
				}
				JSONObject jsonObject = new JSONObject(bString);
				boolean status = jsonObject.getBoolean("status");
				if (status) {
					ToastUtil.showHookToast(context,
							jsonObject.getString("message"));
					userFollowingInfos.get(msg.arg1).setFollowing(0);
					this.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showErrorToast(context, "操作失败");
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

}
