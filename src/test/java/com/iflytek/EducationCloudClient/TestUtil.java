package com.iflytek.EducationCloudClient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.utilities.JsonUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/** Shared by the tests: waiting for the stand-in server's answers, and a logged-in user. */
public class TestUtil {

	/** Runs the main looper until the condition holds (loopj answers on its own threads). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}

	/** Idles the main looper for a while, for answers that should change nothing. */
	public static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
	}

	/** Logs in as LoginActivity does: the stand-in's reply parsed by JsonUtil, kept by EduApplication. */
	public static UserInfo login(String account, String password) throws Exception {
		String reply = get("http://edu-portal.example/SNS/index.php?app=api&mod=Login&act=login&account="
				+ account + "&password=" + password);
		UserInfo userInfo = JsonUtil.getUserInfo(JsonUtil.login(reply).getData());
		((EduApplication) RuntimeEnvironment.getApplication()).setUserInfo(userInfo);
		return userInfo;
	}
}
