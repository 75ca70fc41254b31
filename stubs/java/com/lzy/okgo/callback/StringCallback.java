// Stand-in for OkGo 3's StringCallback: called on the main thread with the reply body as text.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

	public abstract void onSuccess(Response<String> response);
}
