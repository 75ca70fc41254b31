// Stand-in for OkGo 3's Response: the reply body handed to the callback.
package com.lzy.okgo.model;

public class Response<T> {

	private T body;

	public Response(T body) {
		this.body = body;
	}

	public T body() {
		return body;
	}
}
