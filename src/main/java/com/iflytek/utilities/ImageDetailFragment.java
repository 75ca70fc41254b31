/*
 * newInstance stores the image address in the fragment's arguments and onCreate reads it back.
 * onCreateView builds the image view, and onActivityCreated, which runs later, starts the
 * ImageLoader on it.
 */
package com.iflytek.utilities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.EducationCloudClient.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图的单页：按地址加载一张图片，点击关闭页面
 */
public class ImageDetailFragment extends Fragment {

	private String mImageUrl;
	private ImageView mImageView;

	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		// The address is kept in the arguments rather than only in a field, so the framework
		// restores it if the fragment is recreated.
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.res_image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.res_image);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mImageView exists. A null address, which happens when no
		// arguments were set, is passed to ImageLoader unchanged.
		ImageLoader.getInstance().displayImage(mImageUrl, mImageView);
	}
}
