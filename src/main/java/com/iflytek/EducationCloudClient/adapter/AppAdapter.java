/*
 * Fills the app-center grid with each AppInfoModel's name and icon, reusing cells through an
 * AppViewHolder stored in the view tag. Icons load from their URL with the shared thumbnail
 * options, so the placeholder shows while loading, for an empty URL and on failure.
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
import com.iflytek.EducationCloudClient.models.AppInfoModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 应用中心的格子：图标、名称，下载时显示进度条（进度条由ApplicationFragment控制）
 */
public class AppAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AppInfoModel> list;
	private LayoutInflater inflater;

	public AppAdapter(Context context, ArrayList<AppInfoModel> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		AppViewHolder holder;
		// 复用格子，正在下载的格子保持其进度条
		if (view == null) {
			// Inflating against the parent with attachToRoot false keeps the item layout's own
			// layout params and lets the grid add the cell itself.
			view = inflater.inflate(R.layout.app_item, viewGroup, false);
			holder = new AppViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.text = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			holder = (AppViewHolder) view.getTag();
		}
		AppInfoModel model = list.get(i);
		holder.text.setText(model.getAppName());
		// Runs on every bind, including for reused cells, so the icon always follows the model at
		// the current position.
		ImageLoader.getInstance().displayImage(model.getIconURL(), holder.icon,
				((EduApplication) context.getApplicationContext()).getOptionsForThumb());
		return view;
	}

	class AppViewHolder {
		ImageView icon;
		TextView text;
	}
}
