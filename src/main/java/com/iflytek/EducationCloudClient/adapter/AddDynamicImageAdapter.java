/*
 * Shows the photos picked for a new post as grid cells, plus an add cell whose model type equals
 * AddDynamicActivity.FROM_CAMERA. Photo cells load the local file through ImageLoader. Tapping the
 * add cell only sends ON_RESULT through the handler, so whoever owns that Handler decides what
 * happens next. The list is held rather than copied, so the caller edits it and then calls
 * notifyDataSetChanged.
 */
package com.iflytek.EducationCloudClient.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.SelectPhotoModel;
import com.iflytek.EducationCloudClient.views.AddDynamicActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 发表动态时已选的图片，最后一格（"from_camera"）为添加图片
 */
public class AddDynamicImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SelectPhotoModel> selectPhotoModels;
	private Handler handler;
	private EduApplication app;

	public AddDynamicImageAdapter(Context context,
			ArrayList<SelectPhotoModel> selectPhotoModels, Handler handler) {
		this.context = context;
		this.selectPhotoModels = selectPhotoModels;
		this.handler = handler;
		app = (EduApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return selectPhotoModels.size();
	}

	@Override
	public Object getItem(int position) {
		return selectPhotoModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so no click listener
		// or label visibility from another position carries over.
		View view = LayoutInflater.from(context).inflate(
				R.layout.add_dynamic_image_item, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.add_dynamic_image);
		TextView add = (TextView) view.findViewById(R.id.add_dynamic_image_add);
		SelectPhotoModel selectPhotoModel = selectPhotoModels.get(position);
		if (AddDynamicActivity.FROM_CAMERA.equals(selectPhotoModel.getType())) {
			// 添加图片：AddDynamicActivity.ON_RESULT打开相册
			add.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(AddDynamicActivity.ON_RESULT);
				}
			});
		} else {
			add.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(
					"file://" + selectPhotoModel.getPath(), imageView,
					app.getOptionsForThumb());
		}
		return view;
	}
}
