/*
 * Renders resource list rows: a file-type icon chosen from the extension, name, star rating,
 * last-modified time, view count and description. Rows are recycled through a ViewHolder, and
 * every field is rewritten on each bind from the ResourceInfo at that position. getItem returns
 * the typed model, so callers need no cast.
 */
package com.iflytek.EducationCloudClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.models.ResourceInfo;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

import java.util.List;

/**
 * 资源列表的适配器：类型图标、名称、评分、更新时间、浏览次数、简介
 */
public class ResourceAdapter extends BaseAdapter {

	private List<ResourceInfo> list;
	private LayoutInflater inflater;

	public ResourceAdapter(Context context, List<ResourceInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ResourceInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.resource_item, parent, false);
			holder.ri_img_icon = (ImageView) convertView.findViewById(R.id.ri_img_icon);
			holder.ri_tv_name = (TextView) convertView.findViewById(R.id.ri_tv_name);
			holder.ri_rb_score = (RatingBar) convertView.findViewById(R.id.ri_rb_score);
			holder.ri_tv_time = (TextView) convertView.findViewById(R.id.ri_tv_time);
			holder.ri_tv_viewCount = (TextView) convertView.findViewById(R.id.ri_tv_viewCount);
			holder.ri_tv_description = (TextView) convertView.findViewById(R.id.ri_tv_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ResourceInfo info = list.get(position);
		// SDCardOperateUtil picks the icon from the extension string alone and sets it on the
		// view.
		SDCardOperateUtil.setResTypeIcon(info.getExtension(), holder.ri_img_icon);
		holder.ri_tv_name.setText(info.getResName());
		// 评分为百分制，五颗星显示
		holder.ri_rb_score.setRating(info.getScoreCount() / 20.0F);
		holder.ri_tv_time.setText(info.getLastModify());
		// The count is appended to a fixed prefix; for example, 12 shows 浏览 12.
		holder.ri_tv_viewCount.setText("浏览 " + info.getViewCount());
		holder.ri_tv_description.setText(info.getResDescription());
		return convertView;
	}

	class ViewHolder {
		ImageView ri_img_icon;
		TextView ri_tv_name;
		RatingBar ri_rb_score;
		TextView ri_tv_time;
		TextView ri_tv_viewCount;
		TextView ri_tv_description;
	}
}
