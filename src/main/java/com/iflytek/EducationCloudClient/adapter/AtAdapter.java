/*
 * Lists the friends that can be @-mentioned, each row showing a circular avatar and a name from an
 * AtModel. Rows are recycled with a ViewHolder kept in the view tag. Avatars load through
 * ImageLoader using the circle options from EduApplication, which show the default avatar while
 * loading or on failure.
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
import com.iflytek.EducationCloudClient.models.AtModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 可@的好友列表
 */
public class AtAdapter extends BaseAdapter {
	private Context context;
	private List<AtModel> list;
	private EduApplication app;

	public AtAdapter(Context context, List<AtModel> list) {
		this.context = context;
		this.list = list;
		// The application context must be an EduApplication, otherwise this cast throws
		// ClassCastException when the adapter is built.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.at_item,
					null);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.at_item_head);
			viewHolder.name = (TextView) convertView.findViewById(R.id.at_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both the name and the avatar are set on every call, so a recycled row never keeps the
		// previous friend.
		viewHolder.name.setText(list.get(position).getName());
		ImageLoader.getInstance().displayImage(list.get(position).getHead(),
				viewHolder.head, app.getOptionsForCircleAvatar());
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
	}
}
