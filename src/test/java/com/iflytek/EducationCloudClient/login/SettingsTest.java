/*
 * Walks the settings screens reached from SettingActivity: cache clearing, about, logout, profile
 * edits, avatar upload, password change and its local checks, and photo picking. Each change is
 * checked twice: in the user a fresh login now returns, and in the user EduApplication holds.
 * settings logs in and starts SettingActivity with that user as its extra. open taps a view,
 * asserts which screen was queued, and starts it, so chains of screens are built by calling open
 * on each result. restoreTeacher resets the teacher's profile after each test so that edits do not
 * carry over.
 */
package com.iflytek.EducationCloudClient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.TestUtil;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.SelectPhotoModel;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.views.AlbumView;
import com.iflytek.EducationCloudClient.views.AvatarView;
import com.iflytek.EducationCloudClient.views.HomepageView;
import com.iflytek.EducationCloudClient.views.LoginActivity;
import com.iflytek.EducationCloudClient.views.SelectPhotoActivity;
import com.iflytek.EducationCloudClient.views.SettingActivity;
import com.iflytek.EducationCloudClient.views.setting.AboutActivity;
import com.iflytek.EducationCloudClient.views.setting.GradeActivity;
import com.iflytek.EducationCloudClient.views.setting.InfoActivity;
import com.iflytek.EducationCloudClient.views.setting.PasswordActivity;
import com.iflytek.EducationCloudClient.views.setting.ResumeActivity;
import com.iflytek.EducationCloudClient.views.setting.SexActivity;
import com.iflytek.EducationCloudClient.views.setting.StdioActivity;
import com.iflytek.EducationCloudClient.views.setting.SubjectActivity;
import com.iflytek.utilities.JsonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Settings, reached as the Dynamic tab opens it, each change checked against the stand-in's records. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Every activity built here, whether through controller, start, or added by hand; destroy
	 * releases them all after each test.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/**
	 * Returns the controller itself for tests that need further lifecycle calls, such as pause and
	 * resume.
	 */
	private <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller;
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		return controller(type, intent).get();
	}

	/** The screens stay registered on the shared EventBus until destroyed. */
	@After
	public void destroy() {
		for (ActivityController<?> c : started) c.pause().stop().destroy();
	}

	/** Puts the teacher's profile back as stubs/data/users.json has it, for the tests that follow. */
	@After
	public void restoreTeacher() throws Exception {
		// Pairs of field name and value. The subject value carries "&grade=17", so one request
		// sets both subject and grade. It is appended unencoded so that '&' stays a separator; the
		// other values are URL-encoded as UTF-8.
		String[][] fields = { { "sex", "2" }, { "space_name", "王老师的工作室" }, { "user_position", "班主任" },
				{ "user_title", "一级教师" }, { "intro", "null" }, { "subject", "02&grade=17" } };
		for (String[] f : fields) {
			// One request per field, all for the same mid.
			TestUtil.get("http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=doSaveProfile&mid=1001&" + f[0] + "="
					+ (f[0].equals("subject") ? f[1] : URLEncoder.encode(f[1], "UTF-8")));
		}
	}

	/** The settings screen of a logged-in user, started with the extra the Dynamic tab gives it. */
	private SettingActivity settings(String account) throws Exception {
		// Every account logs in with 123456; the password test restores this afterwards.
		UserInfo user = TestUtil.login(account, "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		intent.putExtra("userInfo", user);
		return start(SettingActivity.class, intent);
	}

	/** Taps a view and starts the screen it opens. */
	private <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		// Takes the next queued intent. A tap that starts nothing gives null and fails on the next
		// line; a different screen fails the assertion.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return controller(type, next);
	}

	/** The user as the stand-in now holds it. */
	private static UserInfo serverUser(String account, String password) throws Exception {
		// Logs in again and parses the reply with JsonUtil, so it reads the server's current
		// record rather than the copy the app holds.
		return JsonUtil.getUserInfo(JsonUtil.login(TestUtil.get("http://edu-portal.example/SNS/index.php?app=api&mod=Login&act=login&account="
				+ account + "&password=" + password)).getData());
	}

	private static UserInfo appUser() {
		// The user held by the application object, which the edit screens are expected to update
		// as well.
		return ((EduApplication) RuntimeEnvironment.getApplication()).getUserInfo();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitFinished(final Activity a) throws Exception {
		// Edit screens finish only after their save has been handled, so waiting for this covers
		// the request's round trip.
		TestUtil.idleUntil(() -> a.isFinishing());
	}

	@Test
	public void settingsShowTheUserAndClearTheCache() throws Exception {
		SettingActivity s = settings("teacher");
		assertEquals("王老师", text(s, R.id.setting_name));
		File apks = new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud/DownloadApks/");
		apks.mkdirs();
		// Puts a file in the download folder first, so that clearing the cache has something to
		// remove.
		assertTrue(new File(apks, "old.apk").createNewFile());
		s.findViewById(R.id.setting_clear_cache).performClick();
		// Clearing removes the folder itself, not only its contents.
		assertFalse(apks.exists());
		assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		AboutActivity about = open(settings("teacher"), R.id.setting_about, AboutActivity.class).get();
		assertEquals("版本 1.0", text(about, R.id.about_version));
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void logoutReturnsToLogin() throws Exception {
		SettingActivity s = settings("teacher");
		open(s, R.id.setting_logout, LoginActivity.class);
		// Logging out starts the login screen and finishes settings.
		assertTrue(s.isFinishing());
	}

	@Test
	public void sexIsChanged() throws Exception {
		ActivityController<InfoActivity> info = open(settings("teacher"), R.id.setting_info, InfoActivity.class);
		// The screen shows 男 for "1" and 女 for any other value; the test picks the opposite
		// button. For example, "2" is shown as 女, the test taps sex_male and expects "1" on the
		// server.
		String sex = appUser().getSex();
		assertEquals("1".equals(sex) ? "男" : "女", text(info.get(), R.id.info_sex));
		SexActivity s = open(info.get(), R.id.layout_info_sex, SexActivity.class).get();
		s.findViewById("1".equals(sex) ? R.id.sex_female : R.id.sex_male).performClick();
		waitFinished(s);
		String changed = "1".equals(sex) ? "2" : "1";
		assertEquals(changed, serverUser("teacher", "123456").getSex());
		// Pausing and resuming the info screen checks that it reloads the value when it comes
		// back.
		info.pause().resume();
		assertEquals("1".equals(changed) ? "男" : "女", text(info.get(), R.id.info_sex));
	}

	@Test
	public void studioPositionAndTitleAreChanged() throws Exception {
		InfoActivity info = open(settings("teacher"), R.id.setting_info, InfoActivity.class).get();
		int[] rows = { R.id.layout_info_stdio, R.id.layout_info_position, R.id.layout_info_title };
		String[] titles = { "工作室名称", "职位", "职称" };
		// The last five digits of the millisecond clock make each run write new values, so a value
		// left from an earlier run cannot pass. A reading ending in 12345 gives "职位12345".
		String stamp = String.valueOf(System.currentTimeMillis() % 100000);
		for (int i = 0; i < 3; i++) {
			// All three rows open the same StdioActivity, and its title tells which field it
			// edits.
			StdioActivity s = open(info, rows[i], StdioActivity.class).get();
			assertEquals(titles[i], text(s, R.id.layout_title));
			((EditText) s.findViewById(R.id.edit_stdio)).setText(titles[i] + stamp);
			s.findViewById(R.id.save).performClick();
			// Each save must finish before the next row is opened, because open reads the next
			// intent that info started.
			waitFinished(s);
		}
		UserInfo server = serverUser("teacher", "123456");
		assertEquals("工作室名称" + stamp, server.getSpace_name());
		assertEquals("职位" + stamp, server.getUser_position());
		assertEquals("职称" + stamp, server.getUser_title());
		// Only the title is checked in the application's copy.
		assertEquals("职称" + stamp, appUser().getUser_title());
	}

	@Test
	public void subjectAndGradeAreChanged() throws Exception {
		InfoActivity info = open(settings("teacher"), R.id.setting_info, InfoActivity.class).get();
		SubjectActivity subjects = open(info, R.id.layout_info_subject, SubjectActivity.class).get();
		final ListView list = (ListView) subjects.findViewById(R.id.subject_list);
		// The subject list is filled asynchronously.
		TestUtil.idleUntil(() -> list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		int current = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A subject is marked by a disabled text view. Exactly the entry equal to the app
			// user's subject must be marked, and at least one must be.
			boolean marked = !adapter.getView(i, null, list).findViewById(R.id.subject_tv).isEnabled();
			assertEquals(adapter.getItem(i).equals(appUser().getSubject()), marked);
			if (marked) current = i;
		}
		assertTrue(current >= 0);
		// Picks the next subject, wrapping at the end: with 5 entries and current 4, pick is 0.
		// With more than one entry the pick always differs from the current subject.
		int pick = (current + 1) % adapter.getCount();
		String subject = (String) adapter.getItem(pick);
		list.performItemClick(adapter.getView(pick, null, list), pick, pick);
		Intent next = shadowOf(subjects).getNextStartedActivity();
		GradeActivity grades = controller(GradeActivity.class, next).get();
		ListView gradeList = (ListView) grades.findViewById(R.id.grade_list);
		ListAdapter gradeAdapter = gradeList.getAdapter();
		// Picks grade 0 unless it is already the user's grade, then grade 1. This needs at least
		// two grades.
		int pickGrade = gradeAdapter.getItem(0).equals(appUser().getGrade()) ? 1 : 0;
		String grade = (String) gradeAdapter.getItem(pickGrade);
		gradeList.performItemClick(gradeAdapter.getView(pickGrade, null, gradeList), pickGrade, pickGrade);
		waitFinished(grades);
		// Finishing the grade screen also finishes the subject screen.
		assertTrue(subjects.isFinishing());
		UserInfo server = serverUser("teacher", "123456");
		assertEquals(subject, server.getSubject());
		assertEquals(grade, server.getGrade());
		// Only the subject is checked in the application's copy; the grade is checked on the
		// server.
		assertEquals(subject, appUser().getSubject());
	}

	@Test
	public void introIsChanged() throws Exception {
		InfoActivity info = open(settings("teacher"), R.id.setting_info, InfoActivity.class).get();
		ResumeActivity r = open(info, R.id.layout_info_resume, ResumeActivity.class).get();
		// The clock suffix makes the intro new on every run.
		String intro = "热爱教学 " + System.currentTimeMillis();
		((EditText) r.findViewById(R.id.edit_resume)).setText(intro);
		r.findViewById(R.id.save).performClick();
		waitFinished(r);
		assertEquals(intro, serverUser("teacher", "123456").getIntro());
		assertEquals(intro, appUser().getIntro());
	}

	@Test
	public void emptyStudioOrIntroIsRefused() throws Exception {
		InfoActivity info = open(settings("teacher"), R.id.setting_info, InfoActivity.class).get();
		StdioActivity s = open(info, R.id.layout_info_stdio, StdioActivity.class).get();
		((EditText) s.findViewById(R.id.edit_stdio)).setText("");
		// Both screens refuse empty input at once with a toast and stay open.
		s.findViewById(R.id.save).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
		// Clears the recorded toasts so that the second check cannot pass on the first toast.
		ShadowToast.reset();
		ResumeActivity r = open(info, R.id.layout_info_resume, ResumeActivity.class).get();
		((EditText) r.findViewById(R.id.edit_resume)).setText("");
		r.findViewById(R.id.save).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
	}

	/** Puts JPEG pictures on the device, listed by MediaStore. */
	private static void pictures(int count) throws Exception {
		// The path list is static, so it is cleared before new files are added.
		TestUtil.Pictures.paths.clear();
		for (int i = 0; i < count; i++) {
			File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo" + i + ".jpg");
			file.getParentFile().mkdirs();
			// Writes a blank 400×300 RGB image as JPEG, for a file size that is real and can be
			// decoded.
			ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
			TestUtil.Pictures.paths.add(file.getPath());
		}
		// Registers TestUtil.Pictures under the "media" authority, so that media queries list
		// these files.
		Robolectric.setupContentProvider(TestUtil.Pictures.class, "media");
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		pictures(1);
		InfoActivity info = open(settings("teacher"), R.id.setting_info, InfoActivity.class).get();
		String before = appUser().getAvatar_middle();
		AlbumView album = open(info, R.id.layout_info_head, AlbumView.class).get();
		GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		// Selects the first picture; album_over then opens the crop screen.
		grid.getAdapter().getView(0, null, grid).performClick();
		AvatarView avatar = open(album, R.id.album_over, AvatarView.class).get();
		avatar.findViewById(R.id.save).performClick();
		waitFinished(avatar);
		assertEquals("修改头像成功", ShadowToast.getTextOfLatestToast());
		String after = serverUser("teacher", "123456").getAvatar_middle();
		// The server's avatar address must change, the app must hold the same one, and fetching it
		// must return a non-empty body.
		assertNotEquals(before, after);
		assertEquals(after, appUser().getAvatar_middle());
		assertTrue(TestUtil.get(after).length() > 0);
	}

	@Test
	public void passwordIsChangedAndLogsInWithTheNewOne() throws Exception {
		// The finally block sets the researcher's password back to 123456 whatever happens, so
		// later logins with that password still work.
		try {
			PasswordActivity p = open(settings("researcher"), R.id.setting_password, PasswordActivity.class).get();
			((EditText) p.findViewById(R.id.password_old)).setText("000000");
			((EditText) p.findViewById(R.id.password_new)).setText("abcdef");
			((EditText) p.findViewById(R.id.password_renew)).setText("abcdef");
			p.findViewById(R.id.password_sure).performClick();
			// This toast appears only after a reply, so the test waits for it here; the local
			// rules below are checked straight away.
			TestUtil.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
			((EditText) p.findViewById(R.id.password_old)).setText("123456");
			p.findViewById(R.id.password_sure).performClick();
			// A successful change finishes the screen and sends the user to the login screen.
			waitFinished(p);
			Intent next = shadowOf(p).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

			final LoginActivity login = start(LoginActivity.class, next);
			((EditText) login.findViewById(R.id.login_editext_name)).setText("researcher");
			((EditText) login.findViewById(R.id.login_editext_passwd)).setText("abcdef");
			login.findViewById(R.id.login_button_login).performClick();
			// Logging in with the new password must reach the home screen.
			TestUtil.idleUntil(() -> login.isFinishing());
			assertEquals(HomepageView.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		} finally {
			TestUtil.get("http://www.edu-cloud.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=doModifyPassword&mid=1002"
					+ "&oldpassword=abcdef&password=123456&repassword=123456");
		}
	}

	@Test
	public void passwordRulesAreChecked() throws Exception {
		PasswordActivity p = open(settings("teacher"), R.id.setting_password, PasswordActivity.class).get();
		// Each row breaks a different rule: an empty old password, a new password of 3 characters,
		// a repeat of 3 characters, and a repeat that differs in its last character. The last
		// column is the toast expected for each.
		String[][] cases = { { "", "abcdef", "abcdef", "请输入原始密码" }, { "123456", "abc", "abc", "密码最少为6位" },
				{ "123456", "abcdef", "abc", "请重复新密码" }, { "123456", "abcdef", "abcdeg", "两次输入的密码不匹配" } };
		for (String[] c : cases) {
			((EditText) p.findViewById(R.id.password_old)).setText(c[0]);
			((EditText) p.findViewById(R.id.password_new)).setText(c[1]);
			((EditText) p.findViewById(R.id.password_renew)).setText(c[2]);
			p.findViewById(R.id.password_sure).performClick();
			// Each refusal is shown as soon as the button is tapped, without idling.
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// No case is accepted, so the screen is still open.
		assertFalse(p.isFinishing());
	}

	@Test
	public void selectPhotoReturnsThePicked() throws Exception {
		pictures(2);
		ActivityController<SelectPhotoActivity> c = Robolectric.buildActivity(SelectPhotoActivity.class, new Intent());
		// Recorded before setup, so destroy still runs on it.
		started.add(c);
		SelectPhotoActivity s = c.setup().get();
		final GridView grid = (GridView) s.findViewById(R.id.select_camera_gridview);
		TestUtil.idleUntil(() -> grid.getAdapter() != null);
		// With 2 pictures the grid has 3 cells, one more than there are pictures.
		assertEquals(3, grid.getAdapter().getCount());
		// Cell 2 holds the second picture, so picture i is shown at cell i + 1.
		grid.getAdapter().getView(2, null, grid).performClick();
		s.findViewById(R.id.select_cammera_over).performClick();
		assertTrue(s.isFinishing());
		assertEquals(1, shadowOf(s).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<SelectPhotoModel> picked = (ArrayList<SelectPhotoModel>) shadowOf(s).getResultIntent().getSerializableExtra("selectPhotoModels");
		assertEquals(1, picked.size());
		// The result carries one model whose path is that of the second picture written.
		assertEquals(TestUtil.Pictures.paths.get(1), picked.get(0).getPath());
	}
}
