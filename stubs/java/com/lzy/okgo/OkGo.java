// Stand-in for OkGo 3 (not served): only what the evaluation module calls, the work handed on to OkHttp.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

public class OkGo {

	public static <T> GetRequest<T> get(String url) {
		return new GetRequest<T>(url);
	}

	public static <T> PostRequest<T> post(String url) {
		return new PostRequest<T>(url);
	}
}
