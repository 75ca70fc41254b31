package com.iflytek.EducationCloudClient.common;

import android.app.Application;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 全局Application：共用的网络请求客户端、登录用户信息和图片加载配置
 */
public class EduApplication extends Application {

	private AsyncHttpClient client;
	private UserInfo userInfo;
	private DisplayImageOptions optionsForCircleAvatar;
	private DisplayImageOptions optionsForThumb;

	@Override
	public void onCreate() {
		super.onCreate();
		client = new AsyncHttpClient();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		optionsForCircleAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
		optionsForThumb = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_thumb)
				.showImageForEmptyUri(R.drawable.default_thumb)
				.showImageOnFail(R.drawable.default_thumb)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public AsyncHttpClient getClient() {
		return client;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public DisplayImageOptions getOptionsForCircleAvatar() {
		return optionsForCircleAvatar;
	}

	public DisplayImageOptions getOptionsForThumb() {
		return optionsForThumb;
	}
}
