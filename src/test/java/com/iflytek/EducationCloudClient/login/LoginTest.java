/*
 * Exercises LoginActivity and the home screens it leads to. It covers the update offer and
 * download at startup, login per role, the server's wrong-password message and the local
 * empty-field check. It also covers the saved-account list with deletion, tab switching on both
 * home screens and the double-back exit. Every activity goes through start, which records its
 * controller so that destroy can release it after the test. loginToHome logs in on a new login
 * screen and returns the intent for the screen it launched, which tests either inspect or start
 * themselves.
 */
package com.iflytek.EducationCloudClient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.TestUtil;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.views.HomepageView;
import com.iflytek.EducationCloudClient.views.HomepageView2;
import com.iflytek.EducationCloudClient.views.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The login screen (update check, login, saved accounts) and the home screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Controllers in creation order, one per start call.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/**
	 * setup runs the create, start and resume steps, so the returned activity is resumed and its
	 * views are laid out.
	 */
	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** The screens stay registered on the shared EventBus until destroyed. */
	@After
	public void destroy() {
		// Every controller is taken through pause, stop and destroy, in that order.
		for (ActivityController<?> c : started) c.pause().stop().destroy();
	}

	/** Fills the login form (a new name clears the password) and taps 登录. */
	private static void login(LoginActivity a, String name, String password) {
		((EditText) a.findViewById(R.id.login_editext_name)).setText(name);
		((EditText) a.findViewById(R.id.login_editext_passwd)).setText(password);
		// The name is set before the password, because changing the name clears the password
		// field.
		a.findViewById(R.id.login_button_login).performClick();
	}

	/** Logs in through the login screen and gives back the home screen it starts. */
	private Intent loginToHome(String name) throws Exception {
		// Each call makes and records its own login screen.
		final LoginActivity a = start(LoginActivity.class, new Intent());
		// The same password is used for every account in these tests; the wrong-password test
		// passes a different one.
		login(a, name, "123456");
		// A successful login is seen only as the screen finishing; a refused login would keep this
		// wait going.
		TestUtil.idleUntil(() -> a.isFinishing());
		// Only the first started activity is returned, and it is removed from the shadow's queue.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void updateIsOfferedAndDownloaded() throws Exception {
		LoginActivity a = start(LoginActivity.class, new Intent());
		// The update offer appears only after the screen has been created, so the test waits until
		// the dialog is both present and showing.
		TestUtil.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("暂不更新", ((Button) dialog.findViewById(R.id.no)).getText().toString());
		assertEquals("立即更新", ((Button) dialog.findViewById(R.id.yes)).getText().toString());

		dialog.findViewById(R.id.yes).performClick();
		// The download runs in the background; the installer intent is queued only after it
		// completes.
		TestUtil.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "/iflytek/Apks/EduCloudClient.apk");
		// The saved file must have the same length as the packaged update file, and the dialog
		// must end at 100%.
		assertEquals(new File("stubs/files/login/EduCloudClient.apk").length(), apk.length());
		assertEquals("100%", ((TextView) dialog.findViewById(R.id.percent)).getText().toString());
	}

	/** Each tab shows its own fragment and marks itself (disabled) as the selected one. */
	private static void assertTabs(Activity home, int[] tabs, String[] fragments) {
		// Both arrays are indexed by tab number 0 to 4; tabs[i] picks the tab and fragments[i]
		// names the fragment it should show.
		int[] imgs = { R.id.tab0img, R.id.tab1img, R.id.tab2img, R.id.tab3img, R.id.tab4img };
		int[] ids = { R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };
		// Tabs are visited from the last given to the first.
		for (int i = tabs.length - 1; i >= 0; i--) {
			home.findViewById(ids[tabs[i]]).performClick();
			// Idles the main looper so that the fragment change has run before fragments are
			// inspected.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			String shown = null;
			// Exactly one fragment may be visible: a second visible fragment fails the null check,
			// and none fails the name check.
			for (Fragment f : home.getFragmentManager().getFragments()) {
				if (!f.isHidden()) {
					assertEquals(null, shown);
					shown = f.getClass().getSimpleName();
				}
			}
			assertEquals(fragments[i], shown);
			// Only the selected tab's image is disabled. For example, with tabs[i] = 3, tab3img
			// must be disabled and the other four enabled.
			for (int j = 0; j < 5; j++) {
				assertEquals(j != tabs[i], home.findViewById(imgs[j]).isEnabled());
			}
		}
	}

	/** A student gets HomepageView2; every other role, the education manager too, HomepageView. */
	@Test
	public void homeScreensShowTheirTabs() throws Exception {
		Intent teacher = loginToHome("teacher");
		assertEquals(HomepageView.class.getName(), teacher.getComponent().getClassName());
		assertEquals("老师", ((UserInfo) teacher.getSerializableExtra("userInfo")).getRole());
		HomepageView home = start(HomepageView.class, teacher);
		assertTabs(home, new int[] { 0, 1, 2, 3, 4 },
				new String[] { "NewsFragment", "ResourcesFragment", "QuestionsFragment", "ApplicationFragment", "DynamicFragment" });
		// A second login on another fresh screen; the first home screen stays alive until destroy
		// runs.
		Intent student = loginToHome("student");
		assertEquals(HomepageView2.class.getName(), student.getComponent().getClassName());
		assertEquals("学生", ((UserInfo) student.getSerializableExtra("userInfo")).getRole());
		HomepageView2 home2 = start(HomepageView2.class, student);
		// tab2 is hidden on HomepageView2, so the student list of tabs skips index 2.
		assertEquals(View.GONE, home2.findViewById(R.id.tab2).getVisibility());
		assertTabs(home2, new int[] { 0, 1, 3, 4 },
				new String[] { "NewsFragment", "ResourcesFragment", "ApplicationFragment", "DynamicFragment" });
		Intent manager = loginToHome("manager");
		assertEquals(HomepageView.class.getName(), manager.getComponent().getClassName());
		assertEquals("教育管理者用户", ((UserInfo) manager.getSerializableExtra("userInfo")).getRole());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		final LoginActivity a = start(LoginActivity.class, new Intent());
		login(a, "teacher", "654321");
		// Waits until the login button reports enabled before reading the toast that holds the
		// server's reply.
		TestUtil.idleUntil(() -> a.findViewById(R.id.login_button_login).isEnabled());
		// The message comes from the server's reply and is not checked on the device.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void emptyNameOrPasswordIsRefused() throws Exception {
		LoginActivity a = start(LoginActivity.class, new Intent());
		// The empty name is refused at once, with no idling, and the button stays enabled.
		login(a, "", "123456");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.login_button_login).isEnabled());
	}

	@Test
	public void savedAccountIsOfferedAndCanBeDeleted() throws Exception {
		// The first login leaves the account saved, so the next login screen opens already filled
		// in.
		loginToHome("teacher");
		LoginActivity a = start(LoginActivity.class, new Intent());
		assertEquals("teacher", ((EditText) a.findViewById(R.id.login_editext_name)).getText().toString());
		assertEquals("123456", ((EditText) a.findViewById(R.id.login_editext_passwd)).getText().toString());

		a.findViewById(R.id.login_editext_check_more).performClick();
		ListView list = (ListView) a.findViewById(R.id.login_list_name);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Lays out the list's rows so that getChildAt(0) returns a view.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("teacher", ((TextView) row.findViewById(R.id.login_user_item_name)).getText().toString());
		// Deleting the only saved account hides the list, clears the name field and empties the
		// "userinfo" preferences.
		row.findViewById(R.id.login_user_item_delete).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("", ((EditText) a.findViewById(R.id.login_editext_name)).getText().toString());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getAll().isEmpty());

		LoginActivity next = start(LoginActivity.class, new Intent());
		next.findViewById(R.id.login_editext_check_more).performClick();
		// With nothing saved, opening the list shows the no-accounts view instead.
		assertEquals(View.VISIBLE, next.findViewById(R.id.login_text_no).getVisibility());
	}

	@Test
	public void backTwiceLeavesTheHomeScreen() throws Exception {
		HomepageView home = start(HomepageView.class, loginToHome("teacher"));
		// Both presses are sent with no idling between them. The first only shows the toast and
		// leaves the screen open, and the second, which follows straight away, finishes it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.info_doubleclick_logout), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
