// Stand-in for OkGo 3's request base: collects headers and params (null values left out), sends the
// request through OkHttp and calls back on the main thread; 404, 5xx and I/O errors call onError.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request> {

	private static OkHttpClient client = new OkHttpClient();

	protected String url;
	protected Headers.Builder headers = new Headers.Builder();
	protected Map<String, Object> params = new LinkedHashMap<String, Object>();

	Request(String url) {
		this.url = url;
	}

	public R headers(String key, String value) {
		if (key != null && value != null) headers.add(key, value);
		return (R) this;
	}

	public R params(String key, String value) {
		if (key != null && value != null) params.put(key, value);
		return (R) this;
	}

	public R params(String key, int value) {
		return params(key, String.valueOf(value));
	}

	protected abstract okhttp3.Request build();

	public void execute(final StringCallback callback) {
		client.newCall(build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				error(callback);
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {
				final String body = response.body().string();
				if (response.code() == 404 || response.code() >= 500) {
					error(callback);
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(new Response<String>(body));
					}
				});
			}
		});
	}

	/**
	 * Here the error Response carries no exception and onFinish is never called, unlike OkGo 3,
	 * where the error response holds the exception and onFinish follows onSuccess or onError.
	 */
	private static void error(final StringCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onError(new Response<String>(null));
			}
		});
	}
}
