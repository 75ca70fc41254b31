/*
 * Shows device photos in a grid where a tap toggles a photo's selection, capped at maxnum selected
 * at once, plus a camera cell whose type equals AddDynamicActivity.FROM_CAMERA. Selection is
 * stored in each SelectPhotoModel, so the caller reads the same list afterwards to find the chosen
 * photos. getSelectCount recounts the whole list on each tap. The two-argument constructor passes
 * Integer.MAX_VALUE, so with it the limit is never reached.
 */
package com.iflytek.EducationCloudClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.SelectPhotoModel;
import com.iflytek.EducationCloudClient.views.AddDynamicActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 手机图片的网格，点击选中或取消，最多选maxnum张；"from_camera"一格为拍照
 */
public class SelectPhotoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SelectPhotoModel> selectPhotoModels;
	private EduApplication app;
	private int maxnum;

	public SelectPhotoAdapter(Context context,
			ArrayList<SelectPhotoModel> selectPhotoModels) {
		this(context, selectPhotoModels, Integer.MAX_VALUE);
	}

	public SelectPhotoAdapter(Context context,
			ArrayList<SelectPhotoModel> selectPhotoModels, int maxnum) {
		this.context = context;
		this.selectPhotoModels = selectPhotoModels;
		this.maxnum = maxnum;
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

	/**
	 * Counts the selected models with a full pass over the list each time it is called.
	 */
	private int getSelectCount() {
		int count = 0;
		for (SelectPhotoModel selectPhotoModel : selectPhotoModels) {
			if (selectPhotoModel.isSelect()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_photo_item, null);
		}
		ImageView image = (ImageView) convertView
				.findViewById(R.id.select_photo_image);
		final TextView check = (TextView) convertView
				.findViewById(R.id.select_photo_check);
		final SelectPhotoModel selectPhotoModel = selectPhotoModels.get(position);
		if (AddDynamicActivity.FROM_CAMERA.equals(selectPhotoModel.getType())) {
			image.setImageResource(R.drawable.default_thumb);
			check.setText("拍照");
			check.setVisibility(View.VISIBLE);
			// The listener is cleared because a recycled view may still carry a photo's toggle
			// listener. The early return skips the image load and the selection badge.
			convertView.setOnClickListener(null);
			return convertView;
		}
		ImageLoader.getInstance().displayImage("file://" + selectPhotoModel.getPath(),
				image, app.getOptionsForThumb());
		check.setText("已选");
		check.setVisibility(selectPhotoModel.isSelect() ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a new selection is limited, and deselecting always works. With maxnum 3 and
				// three photos chosen, tapping a fourth shows the toast and changes nothing, while
				// tapping a chosen one clears it.
				if (!selectPhotoModel.isSelect() && getSelectCount() >= maxnum) {
					Toast.makeText(context, "最多选择" + maxnum + "张",
							Toast.LENGTH_SHORT).show();
					return;
				}
				selectPhotoModel.setSelect(!selectPhotoModel.isSelect());
				// The badge is updated in place on the captured view rather than through
				// notifyDataSetChanged.
				check.setVisibility(selectPhotoModel.isSelect() ? View.VISIBLE : View.GONE);
			}
		});
		return convertView;
	}
}
