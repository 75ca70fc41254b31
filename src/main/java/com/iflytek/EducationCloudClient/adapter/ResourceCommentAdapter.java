/*
 * Shows comments on a resource with a circular avatar, the commenter's login name, the text and
 * the time. A ViewHolder caches the four views for each recycled row. The application's
 * circle-avatar options supply a default avatar while loading, for an empty URL and on failure.
 * getItem returns the typed ResCommentModel.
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
import com.iflytek.EducationCloudClient.models.ResCommentModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 资源评论列表的适配器：头像、评论人、评论内容、评论时间
 */
public class ResourceCommentAdapter extends BaseAdapter {

	private List<ResCommentModel> list;
	private LayoutInflater inflater;
	private EduApplication app;

	public ResourceCommentAdapter(Context context, List<ResCommentModel> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Only the EduApplication is kept, not the passed context; it is needed for the shared
		// image options.
		app = (EduApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ResCommentModel getItem(int position) {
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
			// The row is inflated against parent without attaching, since the list adds the row
			// itself.
			convertView = inflater.inflate(R.layout.resource_comment_item, parent, false);
			holder.rci_img_avatar = (ImageView) convertView.findViewById(R.id.rci_img_avatar);
			holder.rci_tv_name = (TextView) convertView.findViewById(R.id.rci_tv_name);
			holder.rci_tv_content = (TextView) convertView.findViewById(R.id.rci_tv_content);
			holder.rci_tv_time = (TextView) convertView.findViewById(R.id.rci_tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ResCommentModel model = list.get(position);
		// The avatar load runs on every bind, so a recycled row switches to the current
		// commenter's image.
		ImageLoader.getInstance().displayImage(model.getAvatar(), holder.rci_img_avatar, app.getOptionsForCircleAvatar());
		holder.rci_tv_name.setText(model.getLoginName());
		holder.rci_tv_content.setText(model.getCommentContent());
		holder.rci_tv_time.setText(model.getCommentTime());
		return convertView;
	}

	class ViewHolder {
		ImageView rci_img_avatar;
		TextView rci_tv_name;
		TextView rci_tv_content;
		TextView rci_tv_time;
	}
}
