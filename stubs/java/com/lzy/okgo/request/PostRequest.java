// Stand-in for OkGo 3's PostRequest: a form body, or multipart/form-data once a File param is added
// (the file part named as its param, with the file's name and a type guessed from it).
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

	private boolean multipart;

	public PostRequest(String url) {
		super(url);
	}

	public PostRequest<T> params(String key, File file) {
		if (key != null && file != null) {
			params.put(key, file);
			multipart = true;
		}
		return this;
	}

	@Override
	protected okhttp3.Request build() {
		RequestBody body;
		if (multipart) {
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() instanceof File) {
					File file = (File) entry.getValue();
					String type = URLConnection.guessContentTypeFromName(file.getName());
					builder.addFormDataPart(entry.getKey(), file.getName(),
							RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
				} else {
					builder.addFormDataPart(entry.getKey(), (String) entry.getValue());
				}
			}
			body = builder.build();
		} else {
			FormBody.Builder builder = new FormBody.Builder();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				builder.add(entry.getKey(), (String) entry.getValue());
			}
			body = builder.build();
		}
		return new okhttp3.Request.Builder().url(url).headers(headers.build()).post(body).build();
	}
}
