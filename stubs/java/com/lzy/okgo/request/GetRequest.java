// Stand-in for OkGo 3's GetRequest: params go into the query string (UTF-8).
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

	public GetRequest(String url) {
		super(url);
	}

	@Override
	protected okhttp3.Request build() {
		HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			builder.addQueryParameter(entry.getKey(), (String) entry.getValue());
		}
		return new okhttp3.Request.Builder().url(builder.build()).headers(headers.build()).get().build();
	}
}
