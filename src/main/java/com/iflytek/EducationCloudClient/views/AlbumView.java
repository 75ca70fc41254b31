package com.iflytek.EducationCloudClient.views;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.GridView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.SelectPhotoAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.models.SelectPhotoModel;

import java.util.ArrayList;

/**
 * 相册：多选手机中的图片，最多maxnum张。
 * from 0：发表动态，选好的图片交给新的AddDynamicActivity；from 2：头像，交给AvatarView裁剪
 */
public class AlbumView extends BaseActivity implements View.OnClickListener {
	private GridView gridView;
	private ArrayList<SelectPhotoModel> selectPhotoModels;
	private int from;
	private int maxnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_view);
		from = getIntent().getIntExtra("from", 0);
		maxnum = getIntent().getIntExtra("maxnum", 1);
		findViewById(R.id.album_back).setOnClickListener(this);
		findViewById(R.id.album_over).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.album_gridview);
		selectPhotoModels = new ArrayList<SelectPhotoModel>();
		// 手机中的图片，按修改时间倒序
		Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media.DATA }, "_size>0 and (mime_type=? or mime_type=? )",
				new String[] { "image/jpeg", "image/png" }, Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SelectPhotoModel selectPhotoModel = new SelectPhotoModel();
				selectPhotoModel.setPath(cursor.getString(cursor.getColumnIndex(Media.DATA)));
				selectPhotoModel.setType(AddDynamicActivity.FROM_ALBUM);
				selectPhotoModels.add(selectPhotoModel);
			}
			cursor.close();
		}
		gridView.setAdapter(new SelectPhotoAdapter(this, selectPhotoModels, maxnum));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_back:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.album_over:
			ArrayList<String> urls = new ArrayList<String>();
			for (SelectPhotoModel selectPhotoModel : selectPhotoModels) {
				if (selectPhotoModel.isSelect()) {
					urls.add(selectPhotoModel.getPath());
				}
			}
			if (from == 0) {
				// 关闭打开相册的发表界面，只留下新的一个
				for (Activity activity : getAllActivity()) {
					if (activity instanceof AddDynamicActivity) {
						activity.finish();
					}
				}
				Intent intent = new Intent(this, AddDynamicActivity.class);
				intent.putExtra(AddDynamicActivity.FROM_TYPE, AddDynamicActivity.FROM_ALBUM);
				intent.putStringArrayListExtra(AddDynamicActivity.URLS, urls);
				intent.putExtra("msg", getIntent().getStringExtra("msg"));
				startActivity(intent);
			} else if (from == 2 && urls.size() > 0) {
				Intent intent = new Intent(this, AvatarView.class);
				intent.putExtra("url", urls.get(0));
				startActivity(intent);
			} else {
				break;
			}
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		}
	}
}
