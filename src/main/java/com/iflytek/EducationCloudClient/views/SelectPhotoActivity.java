/*
 * Shows a grid of device images, with a camera entry first, and returns the selected ones to the
 * caller. onCreate seeds selectPhotoModels with the camera entry and calls getSDImageInfo. That
 * method queries MediaStore on a new thread for JPEG and PNG images of nonzero size, newest first,
 * and passes their paths to handleMessage through a Handler. handleMessage runs on the main
 * thread, appends the images and builds the adapter. The finish button uses getArraylist to
 * collect the models whose select flag is set and returns them in an Intent with result code 1.
 */
package com.iflytek.EducationCloudClient.views;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.SelectPhotoAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.models.SelectPhotoModel;

import java.util.ArrayList;

public class SelectPhotoActivity extends BaseActivity implements
		View.OnClickListener, Handler.Callback {
	private TextView back;
	private Button priview;
	private Button over;
	private GridView gridView;
	private ArrayList<SelectPhotoModel> selectPhotoModels;
	private SelectPhotoAdapter selectPhotoAdapter;
	/**
	 * Created in onCreate with this activity as callback, so messages sent from the query thread
	 * reach handleMessage on the main thread.
	 */
	private Handler handler;
	private final static int GET_IMAGEINFO_SUCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_camera);
		init();
		
		// Must be assigned before getSDImageInfo starts its thread, which posts through handler.
		handler = new Handler(this);
		// The camera entry is added before the query's rows are appended, so it always stays at
		// index 0.
		selectPhotoModels = new ArrayList<SelectPhotoModel>();
		SelectPhotoModel selectPhotoModel = new SelectPhotoModel();
		// Only this entry gets a type; the models built from the query get a path but no type.
		selectPhotoModel.setType(AddDynamicActivity.FROM_CAMERA);
		selectPhotoModel.setSelect(false);
		selectPhotoModels.add(selectPhotoModel);
		getSDImageInfo();
	}

	/**
	 * 
	 * 初始化界面控件
	 */
	private void init() {
		gridView = (GridView) findViewById(R.id.select_camera_gridview);
		priview = (Button) findViewById(R.id.select_cammera_priview);
		priview.setOnClickListener(this);
		over = (Button) findViewById(R.id.select_cammera_over);
		over.setOnClickListener(this);
		back = (TextView) findViewById(R.id.select_camera_back);
		back.setOnClickListener(this);

	}

	/**
	 * 从SDCard加载图片信息
	 */
	private void getSDImageInfo() {
		new Thread(new Runnable() {
			public void run() {
				// 获取ContentResolver对象
				Uri uri = Media.EXTERNAL_CONTENT_URI; // 此处为外存EXTERNAL
				ContentResolver cr = getContentResolver();
				String[] projection = { Media._ID, Media.DISPLAY_NAME,
						Media.DATA, Media.SIZE, Media.DATE_MODIFIED };
				// The two ? placeholders are bound in order to the mime types in selectionArgs;
				// rows of size 0 are excluded.
				String selection = "_size>0 and (mime_type=? or mime_type=? )";
				String[] selectionArgs = new String[] { "image/jpeg",
						"image/png" };
				// Newest-modified images come first.
				String sortOrder = Media.DATE_MODIFIED + " desc";
				Cursor cursor = cr.query(uri, projection, selection,
						selectionArgs, sortOrder);
				// With a null cursor no message is sent, so the grid never gets an adapter.
				if (cursor != null) {
					// Filled on a background thread into a list of its own, which the message hands
					// to the main thread; only the main thread touches selectPhotoModels.
					ArrayList<SelectPhotoModel> found = new ArrayList<SelectPhotoModel>();
					while (cursor.moveToNext()) {
						SelectPhotoModel selectPhotoModel = new SelectPhotoModel();
						// Only the file path is kept from the five projected columns.
						selectPhotoModel.setPath(cursor.getString(cursor
								.getColumnIndex(Media.DATA)));
						selectPhotoModel.setSelect(false);
						found.add(selectPhotoModel);
					}
					handler.obtainMessage(GET_IMAGEINFO_SUCESS, found).sendToTarget();
					cursor.close();
				}
			}
		}).start();

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_cammera_over:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// getArraylist also clears selectPhotoModels; it is called only here, just before
			// finish.
			bundle.putSerializable("selectPhotoModels", getArraylist());
			intent.putExtras(bundle);
			// The result code is 1, not RESULT_OK (-1), so the caller has to test for 1.
			setResult(1, intent);
			finish();
			// Called after finish, so it sets the exit animation.
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.select_camera_back:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;

		default:
			break;
		}

	}
	
	/**
	 * 获得被选择图片的列表
	 */
	private ArrayList<SelectPhotoModel> getArraylist(){
		// The camera entry starts unselected, so it is included only if its flag was set to true.
		ArrayList<SelectPhotoModel> selectPhotoModelsOver = new ArrayList<SelectPhotoModel>();
		for (SelectPhotoModel selectPhotoModel : selectPhotoModels) {
			if (selectPhotoModel.isSelect()) {
				selectPhotoModelsOver.add(selectPhotoModel);
			}
		}
		selectPhotoModels.clear();
		return selectPhotoModelsOver;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GET_IMAGEINFO_SUCESS:
			// The images follow the camera entry at index 0. The adapter is created only now, so
			// the grid stays empty until the query finishes.
			selectPhotoModels.addAll((ArrayList<SelectPhotoModel>) msg.obj);
			selectPhotoAdapter = new SelectPhotoAdapter(SelectPhotoActivity.this,
					selectPhotoModels);
			gridView.setAdapter(selectPhotoAdapter);

			break;

		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}
}
