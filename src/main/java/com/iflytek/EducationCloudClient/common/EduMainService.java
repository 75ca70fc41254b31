/*
 * Service that allows no binding and only caches EduApplication; exitApp stops it by sending an
 * intent whose action string names this class.
 */
package com.iflytek.EducationCloudClient.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class EduMainService extends Service {
	private EduApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = (EduApplication) this.getApplicationContext();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void exitApp(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.iflytek.EducationCloudClient.common.EduMainService");
		context.stopService(intent);
	}
}
