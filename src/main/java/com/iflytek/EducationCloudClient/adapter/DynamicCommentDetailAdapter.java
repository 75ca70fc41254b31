/*
 * Binds the comments of a post to rows showing avatar, user name, time and text. Each row's four
 * views are looked up once and cached in a ViewHolder tag, then refreshed from the
 * DynamicCommentModel at that position on every getView call. The adapter reads the caller's list
 * directly, so appending a comment there and calling notifyDataSetChanged is enough to show it.
 */
package com.iflytek.EducationCloudClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.DynamicCommentModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 动态的评论列表：头像、姓名、时间、内容
 */
public class DynamicCommentDetailAdapter extends BaseAdapter {
	private Context context;
	private List<DynamicCommentModel> list;
	private EduApplication app;

	public DynamicCommentDetailAdapter(Context context,
			List<DynamicCommentModel> list) {
		this.context = context;
		this.list = list;
		app = (EduApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Passing null as the parent means the layout root's own layout params are dropped,
			// and the list supplies default ones.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dynamic_comment_item, null);
			viewHolder.head = (ImageView) convertView
					.findViewById(R.id.comment_item_head);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.comment_item_name);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.comment_item_time);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.comment_item_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DynamicCommentModel model = list.get(position);
		viewHolder.name.setText(model.getUname());
		// The time is shown exactly as the model's string, with no formatting here.
		viewHolder.time.setText(model.getCtime());
		viewHolder.content.setText(model.getContent());
		// Uses the middle-size avatar URL with the circular display preset.
		ImageLoader.getInstance().displayImage(model.getAvatar_middle(),
				viewHolder.head, app.getOptionsForCircleAvatar());
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
		TextView time;
		TextView content;
	}
}
