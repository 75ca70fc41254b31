/*
 * Holds app-wide state created once in onCreate: one AsyncHttpClient, the logged-in UserInfo and
 * two ImageLoader display presets. Adapters cast their application context to this class to reach
 * the client and the presets, so the manifest must name it as the application. ImageLoader is
 * initialized here before any screen can call displayImage. userInfo stays null until setUserInfo
 * is called.
 */
package com.iflytek.EducationCloudClient.common;

import android.app.Application;
import android.content.Context;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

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
		client = new AsyncHttpClient() {
			// 每个请求使用自己的上下文（共享的上下文作为其父级）：同时进行的请求不会读到彼此的连接
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
					HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
				// Wrapping the passed context in a BasicHttpContext gives a child context that
				// falls back to the shared one for lookups but keeps its own writes.
				return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
						responseHandler, context);
			}
		};
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The circle preset uses the default avatar while loading, for an empty URI and on
		// failure, caches in memory and on disk, and uses a CircleBitmapDisplayer to crop the
		// image to a circle.
		optionsForCircleAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
		// This is the same preset without the circular displayer, using the thumbnail placeholder
		// instead.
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
