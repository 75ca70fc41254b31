/*
 * Drives the growth-record screens under Robolectric by acting as each page's script: a test calls
 * a screen's "toPage" bridge object and reads the "JavaScript:callback(...)" URL the screen then
 * loads into its WebView. Screens are reached as a user reaches them: TestUtil logs in, the apps
 * tab's grid entry starts the first screen, and every later screen is started from the intent the
 * previous one sent, which start() checks before launching it. Every controller that is built goes
 * into started, so destroy() tears all of them down after each test. records() reads the server
 * directly to check what the screens show. okGoOffline swaps OkGo's shared client so that a single
 * request fails.
 */
package com.iflytek.EducationCloudClient.views.zhszpj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.TestUtil;
import com.iflytek.EducationCloudClient.fragments.ApplicationFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * The growth-record (evaluation) screens against the stand-in. The pages' script does not run under
 * Robolectric: each test calls the bridge (toPage) as the page does and reads what the screen loads.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

	/**
	 * Ids the server gives the "teacher" and "student" logins; the tests compare them with intent
	 * extras and page URLs.
	 */
	private static final String TEACHER_ID = "1000000000000000001";
	private static final String STUDENT_ID = "1000000000000000003";
	/**
	 * Holds every controller built in the current test, the host activity of entry() included, so
	 * none outlives the test.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@After
	public void destroy() {
		// Follows the lifecycle order in reverse of setup(), so each screen's pause and stop code
		// runs before it is destroyed.
		for (ActivityController<?> c : started) c.pause().stop().destroy();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails at once when a screen starts a different class than expected, instead of launching
		// the wrong screen silently.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** Logs in, opens the apps tab and taps its evaluation entry; returns the screen it starts. */
	private Intent entry(String login) throws Exception {
		TestUtil.login(login, "123456");
		// Sets a marker that no login produces, so the wait below can tell when something has
		// replaced the role after login.
		Constanst.role = "-";
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		started.add(host);
		ApplicationFragment tab = new ApplicationFragment();
		host.get().getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		final GridView grid = (GridView) tab.getView().findViewById(R.id.grid);
		// Waits for both the five grid entries and a real role, because the tap below needs both.
		TestUtil.idleUntil(() -> grid.getAdapter().getCount() == 5 && !"-".equals(Constanst.role));
		// Position 3 is the fourth entry, which the doc comment above names as the evaluation
		// entry.
		grid.performItemClick(null, 3, 3);
		// getNextStartedActivity also removes the intent, so a later call sees only activities
		// started after this one.
		return shadowOf(host.get()).getNextStartedActivity();
	}

	private static WebView web(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	private static String url(WebView web) {
		// The screens answer the page by loading a "JavaScript:..." URL, so the last loaded URL is
		// the latest callback.
		return shadowOf(web).getLastLoadedUrl();
	}

	@SuppressWarnings("unchecked")
	private static <T> T bridge(WebView web) {
		// The cast is unchecked, so the caller's declared type picks the screen's AndroidToJs
		// class, and a mismatch throws ClassCastException where the result is assigned.
		return (T) shadowOf(web).getJavascriptInterface("toPage");
	}

	/** The page has loaded (the platform calls onPageFinished); waits for the callback the screen then loads. */
	private static Object loaded(WebView web, String callback) throws Exception {
		// Robolectric loads no page, so the test calls onPageFinished itself with the URL the
		// screen last loaded.
		shadowOf(web).getWebViewClient().onPageFinished(web, url(web));
		return next(web, callback, null);
	}

	/** Waits until the screen loads a call of the page's callback other than the last one; returns its first argument. */
	private static Object next(final WebView web, final String callback, final String before) throws Exception {
		// Passing the previous callback URL as before makes the wait skip a call that has already
		// arrived, for example page 1, when page 2 comes through the same callback.
		TestUtil.idleUntil(() -> url(web).startsWith("JavaScript:" + callback + "(") && !url(web).equals(before));
		// 12 is the length of "JavaScript:" (11) plus "(", and the final character dropped is ")".
		// For "JavaScript:onDelCallback(\"0\")" the callback length is 13, so the cut starts at 25
		// and leaves "\"0\"".
		String args = url(web).substring(callback.length() + 12, url(web).length() - 1);
		// nextValue reads only the first value and stops at a comma, so "{...},false" gives the
		// object. A quoted argument comes back as a String, which is why some callers use parse()
		// and others cast to JSONObject.
		return new JSONTokener(args).nextValue();
	}

	private static JSONObject parse(Object jsonText) throws Exception {
		return new JSONObject((String) jsonText);
	}

	private static String names(JSONArray students) throws Exception {
		StringBuilder s = new StringBuilder();
		// Joins the stuName values with spaces. The trim removes the trailing space, and an empty
		// array gives "".
		for (int i = 0; i < students.length(); i++) s.append(students.getJSONObject(i).getString("stuName")).append(' ');
		return s.toString().trim();
	}

	/** The teacher's way to a student's records: apps tab, students.html, a student. */
	private RecordsActivity teacherOpensRecords(String stuId) throws Exception {
		StudentActivity students = start(StudentActivity.class, entry("teacher"));
		StudentActivity.AndroidToJs page = bridge(web(students, R.id.webView_student));
		page.goToPage("records.html?stuId=" + stuId);
		// The records screen is started from the intent the students screen sent, so it carries
		// the extras that screen added.
		return start(RecordsActivity.class, shadowOf(students).getNextStartedActivity());
	}

	/**
	 * Keeps the working client while the offline one is installed. It is null until the first call
	 * with true.
	 */
	private static Object online;

	/** Takes the module's requests (OkGo, here the stand-in's OkHttp client) off the network, or back on. */
	private static void okGoOffline(boolean off) throws Exception {
		Field client = com.lzy.okgo.request.Request.class.getDeclaredField("client");
		client.setAccessible(true);
		// The client is saved only when going offline, so calls must alternate: a second true in a
		// row would overwrite the saved client with the offline one.
		if (off) online = client.get(null);
		// Every request is sent through a proxy on the local machine, so the call fails with an
		// I/O error and the callback's onError runs.
		client.set(null, off ? new OkHttpClient.Builder().proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9))).build() : online);
	}

	private static JSONObject records(String login, String stuId) throws Exception {
		// Reads the server without any screen. limit=100 fetches the whole list in one page, and
		// the token is Constanst.md5 of the login.
		return new JSONObject(TestUtil.get("http://evaluation.example/sgees/api/getAllRecords?loginName=" + login
				+ "&token=" + Constanst.md5(login) + "&stuId=" + stuId + "&limit=100&page=1")).getJSONObject("data");
	}

	@Test
	public void teacherPicksClassAndStudent() throws Exception {
		StudentActivity students = start(StudentActivity.class, entry("teacher"));
		WebView web = web(students, R.id.webView_student);
		assertEquals("file:///android_asset/students.html", url(web));
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
		assertEquals(View.VISIBLE, students.findViewById(R.id.bar_student).getVisibility());

		// This callback passes its JSON as a quoted string, so parse() turns it into an object.
		JSONObject user = parse(loaded(web, "onGetUserInfoCallback")).getJSONObject("data");
		assertEquals("七年级(1)班", user.getJSONArray("classList").getJSONObject(0).getString("className"));
		StudentActivity.AndroidToJs page = bridge(web);
		page.getStudentList("c702");
		assertEquals("孙小刚", names(parse(next(web, "onGetStudentListCallback", null)).getJSONArray("data")));
		// The progress bar is hidden once the student list has arrived.
		assertEquals(View.GONE, students.findViewById(R.id.bar_student).getVisibility());

		page.goToPage("records.html?stuId=2000000000000000012");
		Intent toRecords = shadowOf(students).getNextStartedActivity();
		assertEquals(RecordsActivity.class.getName(), toRecords.getComponent().getClassName());
		assertEquals("2000000000000000012", toRecords.getStringExtra("stuId"));
		// The screen adds loginName and userId to the page's own query before handing it on as
		// "dir".
		assertEquals("file:///android_asset/records.html?stuId=2000000000000000012&loginName=teacher&userId=" + TEACHER_ID,
				toRecords.getStringExtra("dir"));
	}

	@Test
	public void teacherSearchesAStudent() throws Exception {
		StudentActivity students = start(StudentActivity.class, entry("teacher"));
		((StudentActivity.AndroidToJs) bridge(web(students, R.id.webView_student))).goToPage("search.html?classId=c701");
		SearchActivity search = start(SearchActivity.class, shadowOf(students).getNextStartedActivity());
		WebView web = web(search, R.id.webView_detail);
		assertEquals("file:///android_asset/search.html?classId=c701&loginName=teacher&userId=" + TEACHER_ID, url(web));
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());

		// Here the callback's argument is an object literal, so next() returns a JSONObject
		// directly. Its data holds one entry per class, each with its students.
		JSONArray classes = ((JSONObject) loaded(web, "onGetStudentListCallback")).getJSONArray("data");
		assertEquals("张同学 赵小明 钱小红", names(classes.getJSONObject(0).getJSONArray("students")));
		assertEquals("孙小刚", names(classes.getJSONObject(1).getJSONArray("students")));

		((SearchActivity.AndroidToJs) bridge(web)).goToPage("records.html?userId=" + TEACHER_ID + "&loginName=teacher&stuId=2000000000000000021");
		Intent toRecords = shadowOf(search).getNextStartedActivity();
		assertEquals(RecordsActivity.class.getName(), toRecords.getComponent().getClassName());
		assertEquals("2000000000000000021", toRecords.getStringExtra("stuId"));
		assertEquals("teacher", toRecords.getStringExtra("loginName"));
	}

	@Test
	public void teacherSeesAStudentsRecordsPageByPageAndRefreshes() throws Exception {
		RecordsActivity records = teacherOpensRecords(STUDENT_ID);
		WebView web = web(records, R.id.webView_records);
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
		// The server's total decides how many records page 2 must hold.
		int total = records("teacher", STUDENT_ID).getInt("total");

		JSONObject first = ((JSONObject) loaded(web, "onGetAllRecordsCallback")).getJSONObject("data");
		// The callback's second argument is false for an ordinary load and true for a refresh (see
		// the refresh below).
		assertTrue(url(web).endsWith(",false)"));
		assertEquals("张同学", first.getString("stuName"));
		assertEquals(10, first.getJSONArray("list").length());
		assertEquals(View.GONE, records.findViewById(R.id.bar_records).getVisibility());

		RecordsActivity.AndroidToJs page = bridge(web);
		// A next page that cannot be had (offline) leaves the page working.
		okGoOffline(true);
		try {
			page.goPage(2);
			// The screen turns JavaScript off while a page is being requested and back on when the
			// request ends, here through the error path.
			TestUtil.idleUntil(() -> web.getSettings().getJavaScriptEnabled());
		} finally {
			okGoOffline(false);
		}
		assertEquals(View.GONE, records.findViewById(R.id.bar_records).getVisibility());
		assertEquals("获取信息失败！请检查网络", ShadowToast.getTextOfLatestToast());
		page.goPage(2);
		assertFalse(web.getSettings().getJavaScriptEnabled());
		// Passing the current URL as before makes the wait skip the page-1 callback already
		// loaded. The wait ends with the page-2 callback.
		JSONObject second = ((JSONObject) next(web, "onGetAllRecordsCallback", url(web))).getJSONObject("data");
		assertEquals(2, second.getInt("page"));
		// Page 2 holds whatever remains after the 10 on page 1. With a total of 14 it holds 4, so
		// this check needs a total from 11 to 20.
		assertEquals(total - 10, second.getJSONArray("list").length());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// Once the page reports that there is nothing more, goPage only shows a toast and sends no
		// request.
		page.hasNoDataMore();
		page.goPage(3);
		assertEquals("没有更多数据了...", ShadowToast.getTextOfLatestToast());

		page.goRefresh();
		JSONObject refreshed = ((JSONObject) next(web, "onGetAllRecordsCallback", url(web))).getJSONObject("data");
		assertTrue(url(web).endsWith(",true)"));
		assertEquals(first.getJSONArray("list").getJSONObject(0).getString("recordId"),
				refreshed.getJSONArray("list").getJSONObject(0).getString("recordId"));
		// Page 1 came again: 加载更多 loads page 2 again.
		page.goPage(2);
		// The refresh reset the screen's page counter, so the next "more" request asks for page 2
		// again rather than page 3.
		assertEquals(2, ((JSONObject) next(web, "onGetAllRecordsCallback", url(web))).getJSONObject("data").getInt("page"));
	}

	@Test
	public void teacherOpensARecordAndDeletesIt() throws Exception {
		RecordsActivity records = teacherOpensRecords("2000000000000000011");
		JSONObject list = ((JSONObject) loaded(web(records, R.id.webView_records), "onGetAllRecordsCallback")).getJSONObject("data");
		String recordId = list.getJSONArray("list").getJSONObject(0).getString("recordId");

		((RecordsActivity.AndroidToJs) bridge(web(records, R.id.webView_records)))
				.goToPage("detail.html?recordId=" + recordId + "&stuName=赵小明&clazz=七年级(1)班&canDel=true");
		// The recordId extra must match the record that was tapped; the detail screen loads that
		// record.
		Intent toDetail = shadowOf(records).getNextStartedActivity();
		assertEquals(recordId, toDetail.getStringExtra("recordId"));
		DetailActivity detail = start(DetailActivity.class, toDetail);
		WebView web = web(detail, R.id.webView_detail);
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
		JSONObject record = ((JSONObject) loaded(web, "onGetDetailCallback")).getJSONObject("data");
		assertEquals("数学竞赛校级一等奖", record.getString("content"));
		// canDel comes back from the query that records.html passed, so the page can show the
		// delete button.
		assertTrue(record.getBoolean("canDel"));

		((DetailActivity.AndroidToJs) bridge(web)).delConfirm(recordId);
		// delConfirm only asks. The delete is sent after the dialog's positive button is clicked.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The quotes on both sides let a String "0" and a number 0 compare equal, since either
		// form gives "\"0\"".
		assertEquals("\"0\"", "\"" + next(web, "onDelCallback", null) + "\"");
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Checks on the server itself that the record has gone from the student's list.
		assertFalse(records("teacher", "2000000000000000011").toString().contains("\"" + recordId + "\""));

		// Back on the list, which loads itself again.
		shadowOf(records).receiveResult(toDetail, Activity.RESULT_OK, null);
		// loaded fires onPageFinished again, as the reloaded page would, and the list that arrives
		// must be one record shorter.
		JSONObject reloaded = ((JSONObject) loaded(web(records, R.id.webView_records), "onGetAllRecordsCallback")).getJSONObject("data");
		assertEquals(list.getInt("total") - 1, reloaded.getInt("total"));
	}

	@Test
	public void photosOfARecordOpenFullScreen() throws Exception {
		RecordsActivity records = teacherOpensRecords(STUDENT_ID);
		String photos = "[\"http://evaluation.example/files/apps/photo1.png\",\"http://evaluation.example/files/apps/photo2.png\"]";
		((RecordsActivity.AndroidToJs) bridge(web(records, R.id.webView_records))).showBigImg("2", "2", photos);
		ShowPicActivity pictures = start(ShowPicActivity.class, shadowOf(records).getNextStartedActivity());
		// Gives the picture screen's posted layout work time to run before the page counter is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("2/2", ((TextView) pictures.findViewById(R.id.showPageTv)).getText().toString());
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.showPicVP);
		// The counter reads "2/2" while the pager's index is 1, because the counter is 1-based and
		// the pager is 0-based.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals("1/2", ((TextView) pictures.findViewById(R.id.showPageTv)).getText().toString());
		pager.getChildAt(0).performClick();
		// A tap on a picture closes the screen.
		assertTrue(pictures.isFinishing());
	}

	/**
	 * Counts the photos picked in a test, making each file name and media id unique. It is
	 * incremented before use, so the first file is photo1.png.
	 */
	private int photos;

	/** Picks a photo from the gallery: getPhoto, then the gallery's answer with a new photo's URI. */
	private void pickPhoto(AddActivity add, AddActivity.AndroidToJs page) throws Exception {
		page.getPhoto();
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo" + (++photos) + ".png");
		photo.getParentFile().mkdirs();
		// Copies a real PNG into the gallery folder so the upload has bytes to send.
		Files.copy(new File("stubs/files/apps/photo1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		TestUtil.Pictures.paths.clear();
		// Leaves only this photo's path in TestUtil.Pictures.paths, the provider registered for
		// the "media" authority in studentOpensAdd.
		TestUtil.Pictures.paths.add(photo.getPath());
		// The media id in the returned URI matches the file number, so each answer points at a new
		// photo.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + photos)));
	}

	/** A student's way to adding a record: apps tab, own records, the add button of records.html. */
	private RecordsActivity records;
	/**
	 * Kept so the add test can send the add screen's result back to the records screen.
	 */
	private Intent toAdd;

	private AddActivity studentOpensAdd() throws Exception {
		// The provider must be registered before the add screen resolves any gallery URI.
		Robolectric.setupContentProvider(TestUtil.Pictures.class, "media");
		records = start(RecordsActivity.class, entry("student"));
		WebView web = web(records, R.id.webView_records);
		// The student's records page gets no query, unlike the teacher's route, where the students
		// screen adds stuId.
		assertEquals("file:///android_asset/records.html", url(web));
		JSONObject list = ((JSONObject) loaded(web, "onGetAllRecordsCallback")).getJSONObject("data");
		((RecordsActivity.AndroidToJs) bridge(web)).goToPage("add.html?stuTermId=" + list.getString("stuTermId"));
		toAdd = shadowOf(records).getNextStartedActivity();
		// The stuId comes from the logged-in student, not from the page's query.
		assertEquals(STUDENT_ID, toAdd.getStringExtra("stuId"));
		return start(AddActivity.class, toAdd);
	}

	@Test
	public void studentAddsARecordWithPhotosAndItIsListed() throws Exception {
		final AddActivity add = studentOpensAdd();
		WebView web = web(add, R.id.webView_add);
		assertEquals("file:///android_asset/add.html?stuTermId=t1003", url(web));
		final AddActivity.AndroidToJs page = bridge(web);
		pickPhoto(add, page);
		// The save callback passes the stored file's path and the photo's id, starting at 1.
		assertTrue(url(web).matches("JavaScript:onSaveCallback\\('.*/DCIM/photo1\\.png',1\\)"));
		pickPhoto(add, page);
		assertTrue(url(web).endsWith(",2)"));
		// A photo that is not the last one is removed; the next one gets a new id.
		page.deletePhoto("1");
		// Ids are not reused: after photo 1 is removed, the third pick gets id 3, not 1.
		pickPhoto(add, page);
		assertTrue(url(web).endsWith(",3)"));

		// The page's bridge calls come on their own thread.
		Thread bridgeThread = new Thread(() -> page.sendItToServer("参加了学校的志愿者活动"), "JavaBridge");
		// The bridge call runs on a separate thread named like the platform's JavaBridge thread,
		// so the screen must hand its UI work to the main thread itself.
		bridgeThread.start();
		bridgeThread.join();
		TestUtil.idleUntil(add::isFinishing);
		assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		JSONObject newest = records("student", STUDENT_ID).getJSONArray("list").getJSONObject(0);
		assertEquals("参加了学校的志愿者活动", newest.getString("content"));
		// Three photos were picked and one was removed, so two are uploaded.
		assertEquals(2, newest.getJSONArray("images").length());
		// The stored image URL must serve a non-empty body.
		assertTrue(TestUtil.get(newest.getJSONArray("images").getString(0)).length() > 0);

		// Back on the list, which loads itself again with the new record on top.
		shadowOf(records).receiveResult(toAdd, Activity.RESULT_OK, null);
		// The records screen reloads after RESULT_OK, and the new record must come first.
		JSONObject first = ((JSONObject) loaded(web(records, R.id.webView_records), "onGetAllRecordsCallback"))
				.getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals(newest.getString("recordId"), first.getString("recordId"));
	}

	@Test
	public void addChecksTextAndPhotoCount() throws Exception {
		AddActivity add = studentOpensAdd();
		WebView web = web(add, R.id.webView_add);
		AddActivity.AndroidToJs page = bridge(web);
		page.sendItToServer("   ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// Text that is only spaces is rejected before any upload starts, so the bar stays hidden.
		assertEquals(View.GONE, add.findViewById(R.id.bar_add).getVisibility());

		for (int i = 0; i < 9; i++) pickPhoto(add, page);
		assertTrue(url(web).endsWith(",9)"));
		pickPhoto(add, page);
		assertEquals("最多只能添加9张照片", ShadowToast.getTextOfLatestToast());
		// The tenth photo is refused and the count stays at 9.
		assertTrue(url(web).endsWith(",9)"));

		// The photo file cannot be made (a file stands where its folder goes): a message, no camera.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Creating a plain file named czdadpic where the camera photo's folder belongs makes that
		// folder impossible to create.
		pictures.mkdirs();
		new File(pictures, "czdadpic").createNewFile();
		page.getCamera();
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		// The failure only shows a toast, and no camera intent is started.
		assertEquals(null, shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void screensCloseForAnAccountWithoutClass() throws Exception {
		TestUtil.login("researcher", "123456");
		// An empty role with an account that has no class makes each screen close as soon as it
		// opens.
		Constanst.role = "";
		StudentActivity students = start(StudentActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StudentActivity.class));
		assertTrue(students.isFinishing());
		assertEquals("该账号未设置班级", ShadowToast.getTextOfLatestToast());
		RecordsActivity records = start(RecordsActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RecordsActivity.class));
		assertTrue(records.isFinishing());
	}

	@Test
	public void moduleEntryScreensOpenTheTeachersScreens() throws Exception {
		TestUtil.login("teacher", "123456");
		// The role is cleared so the check below shows that MainActivity's button sets it.
		Constanst.role = "";
		MainActivity main = start(MainActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.button).performClick();
		TestUtil.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("teacher", Constanst.role);
		StudentActivity students = start(StudentActivity.class, shadowOf(main).getNextStartedActivity());
		assertFalse(students.isFinishing());
		assertEquals("file:///android_asset/students.html", url(web(students, R.id.webView_student)));

		IndexActivity index = start(IndexActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IndexActivity.class));
		WebView web = web(index, R.id.webView_index);
		assertEquals("file:///android_asset/index.html", url(web));
		((IndexActivity.AndroidToJs) bridge(web)).goToPage("records.html");
		// The index page hands records.html on unchanged, with no loginName or userId added,
		// unlike the students screen.
		Intent toRecords = shadowOf(index).getNextStartedActivity();
		assertEquals(RecordsActivity.class.getName(), toRecords.getComponent().getClassName());
		assertEquals("file:///android_asset/records.html", toRecords.getStringExtra("dir"));
	}
}
