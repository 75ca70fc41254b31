/*
 * Shows the picture named by the "path" extra in a swipeable pager, with one ImageDetailFragment
 * per entry of picturePathList. Only a path that starts with "http" is added, so any other path
 * leaves the pager with no pages. When a page is selected, a listener reads the description map
 * stored at that index in filesInfoList and shows its value as a short toast.
 */
package com.iflytek.EducationCloudClient.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.utilities.HackyViewPager;
import com.iflytek.utilities.ImageDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：点击图片的显示activity
 * */
public class ShowPictureActivity extends FragmentActivity {
	/**
	 * Raw value of the "path" extra; it is added to the page list only when it starts with "http".
	 */
	private String picturesPath;// 文件路径
	private HackyViewPager mPager;
	/**
	 * Description maps read by page index in onPageSelected, so entry i must belong to page i of
	 * picturePathList.
	 */
	private ArrayList<HashMap<String, String>> filesInfoList = new ArrayList<HashMap<String, String>>();
	private List<String> picturePathList = new ArrayList<String>();
	private String curPictureDes = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局的样式
		setContentView(R.layout.res_image_detail_pager);
		// 设置图片资源路径
		picturesPath = getIntent().getExtras().getString("path");
		// finish() does not leave onCreate, so the pager is still built, over an empty list.
		if (picturesPath == null) {
			finish();
		} else if(picturesPath.startsWith("http"))
			picturePathList.add(picturesPath);
		// 设置浏览图片的ViewPager
		mPager = (HackyViewPager) findViewById(R.id.res_pager);
		// The adapter keeps this same list object, not a copy of it.
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), picturePathList);
		mPager.setAdapter(mAdapter);
		// 页面改变监听器
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				HashMap<String, String> map = filesInfoList.get(arg0);
				Iterator<Map.Entry<String, String>> iter = map.entrySet()
						.iterator();
				// Each pass overwrites curPictureDes, so it ends up holding the value of the entry
				// the HashMap yields last, and that order is not defined when a map has several
				// entries.
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String val = entry.getValue();
					String key = entry.getKey();
					curPictureDes = val;
				}
				// An empty description shows no toast.
				if (!"".equals(curPictureDes)) {
					Toast.makeText(ShowPictureActivity.this, curPictureDes,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mPager.setCurrentItem(0);
	}

	/**
	 * As a FragmentStatePagerAdapter, it lets pages that leave the screen be destroyed, with only
	 * their saved state kept.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<String> picturePathList;

		public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
			super(fm);
			this.picturePathList = fileList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return picturePathList == null ? 0 : picturePathList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = picturePathList.get(position);
			return ImageDetailFragment.newInstance(url);
		}

	}
}
