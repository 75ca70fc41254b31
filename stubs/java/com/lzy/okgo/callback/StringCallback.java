// Stand-in for OkGo 3's StringCallback: called on the main thread with the reply body as text; onError
// (which a caller may override, as in OkGo 3) on 404, 5xx or an I/O error, with no body.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

	public abstract void onSuccess(Response<String> response);

	public void onError(Response<String> response) {
	}
}
