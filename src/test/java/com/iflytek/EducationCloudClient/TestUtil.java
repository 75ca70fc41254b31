/*
 * Helpers that let a test drive the app under Robolectric. They include waits that idle the main
 * looper, a switch that cuts off the shared HTTP client, a login that stores the user in
 * EduApplication, opening the home screen on a given tab, and a content provider that plays the
 * picture store. Tests must wait through idleUntil or idleFor, because loopj's answers are posted
 * to the main looper and run only when it is idled.
 */
package com.iflytek.EducationCloudClient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.views.HomepageView;
import com.iflytek.EducationCloudClient.views.HomepageView2;
import com.iflytek.utilities.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.conn.params.ConnRoutePNames;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared by the tests: waiting for the stand-in server's answers, and a logged-in user. */
public class TestUtil {

	/** Runs the main looper until the condition holds (loopj answers on its own threads). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// The limit is a fixed 15 seconds; after that the wait fails with an AssertionError, which
		// callers such as AppStart may catch.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs any callbacks already posted, so the condition sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
			// The short sleep gives loopj's threads time to post their results.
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

	/** Takes the app's shared client off the network (a proxy no one answers, no retries), or back on. */
	public static void offline(boolean off) {
		AsyncHttpClient client = ((EduApplication) RuntimeEnvironment.getApplication()).getClient();
		if (off) {
			// With zero retries and zero retry sleep, a request fails once and at once.
			client.setMaxRetriesAndTimeout(0, 0);
			client.setProxy("127.0.0.1", 9);
		} else {
			client.setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
			// Removing the default-proxy parameter undoes setProxy, and retries go back to loopj's
			// defaults.
			client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	/** The keyboard that a dialog asks for opens when the main thread gets to it, not from another thread. */
	public static void keyboardOpensOnMainThread(Activity activity) throws Exception {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The test sleeps without idling the main looper, so anything the main thread would do is
		// still queued; a keyboard that is already visible must have been opened from another
		// thread.
		Thread.sleep(300);
		if (shadowOf(imm).isSoftInputVisible()) throw new AssertionError("keyboard opened off the main thread");
		// Then it idles until the queued request opens the keyboard, failing after 15 seconds.
		idleUntil(() -> shadowOf(imm).isSoftInputVisible());
	}

	public static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads the whole body and decodes it as UTF-8; read returns -1 at the end.
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
	}

	/** Logs in as LoginActivity does: the stand-in's reply parsed by JsonUtil, kept by EduApplication. */
	public static UserInfo login(String account, String password) throws Exception {
		// A plain blocking request on the test thread, not sent through loopj.
		String reply = get("http://edu-portal.example/SNS/index.php?app=api&mod=Login&act=login&account="
				+ account + "&password=" + password);
		// Follows the same JsonUtil steps as the app: the reply's data part becomes the UserInfo.
		UserInfo userInfo = JsonUtil.getUserInfo(JsonUtil.login(reply).getData());
		((EduApplication) RuntimeEnvironment.getApplication()).setUserInfo(userInfo);
		return userInfo;
	}

	/**
	 * The tab argument of home picks one of these ids, so it must be 0 to 4; any other index
	 * throws.
	 */
	private static final int[] TABS = { R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };

	/**
	 * Logs in (password 123456) and opens the home screen as LoginActivity does (HomepageView2 for
	 * a student, the user as its "userInfo" extra), then taps the tab, as a user reaches it.
	 */
	public static ActivityController<? extends Activity> home(String account, int tab) throws Exception {
		UserInfo userInfo = login(account, "123456");
		// Role 学生 opens HomepageView2; every other role opens HomepageView.
		Class<? extends Activity> type = "学生".equals(userInfo.getRole()) ? HomepageView2.class : HomepageView.class;
		ActivityController<? extends Activity> home = Robolectric.buildActivity(type,
				new Intent(RuntimeEnvironment.getApplication(), type).putExtra("userInfo", userInfo)).setup();
		home.get().findViewById(TABS[tab]).performClick();
		// Idling runs whatever the tap left queued on the main looper before the caller looks at
		// the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The tab's fragment that the home screen shows. */
	public static Fragment shown(Activity home) {
		// Returns the first fragment that is not hidden, in the fragment manager's order, or null
		// when all are hidden or there are none.
		for (Fragment fragment : home.getFragmentManager().getFragments()) {
			if (!fragment.isHidden()) return fragment;
		}
		return null;
	}

	/** Detaches the tab's fragment and attaches it again, as Android may do: its view is made anew. */
	public static Fragment remakeView(Activity home) {
		Fragment fragment = shown(home);
		// commitNow makes the detach finish before the attach, so the view is destroyed and built
		// again.
		home.getFragmentManager().beginTransaction().detach(fragment).commitNow();
		home.getFragmentManager().beginTransaction().attach(fragment).commitNow();
		return fragment;
	}

	/**
	 * The device's MediaStore (set up under the authority "media"): the pictures it lists, and a
	 * file handed to the camera scanned as itself.
	 */
	public static class Pictures extends ContentProvider {
		/**
		 * Static, so its contents outlive a single test unless a test clears them.
		 */
		public static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// With no projection, only the _data column is returned.
			if (projection == null) projection = new String[] { "_data" };
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < paths.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					// _data gets the path, _display_name gets the file name, and any other column
					// gets the 1-based row number. For example, with paths [/sdcard/a.jpg] and
					// columns _id, _data, _display_name, the row is 1, /sdcard/a.jpg, a.jpg.
					// Selection and order are ignored.
					row[c] = "_data".equals(projection[c]) ? paths.get(i) : "_display_name".equals(projection[c]) ? new File(paths.get(i)).getName() : (Object) (i + 1);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every method name gets the same answer: a file URI for arg under
			// Intent.EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations do nothing and report no result.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
