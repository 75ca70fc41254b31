/*
 * Drives the apps tab of the home screen under Robolectric for each login role. It checks which
 * entries the grid lists and which screen a tap on an entry starts. It also follows the
 * download-then-install path for an app that is not on the device. openTab must run first in every
 * test: it fills the host, tab and grid fields that names, click and clickRight read, and it waits
 * until loading has finished. close tears the host down after each test.
 */
package com.iflytek.EducationCloudClient.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.TestUtil;
import com.iflytek.EducationCloudClient.models.AppInfoModel;
import com.iflytek.EducationCloudClient.views.RegulationStatView;
import com.iflytek.EducationCloudClient.views.TeachingNotificationView;
import com.iflytek.EducationCloudClient.views.zhszpj.Constanst;
import com.iflytek.EducationCloudClient.views.zhszpj.RecordsActivity;
import com.iflytek.EducationCloudClient.views.zhszpj.StudentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The apps tab (ApplicationFragment) hosted as the home screen hosts it, against the stand-in's app list. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationFragmentTest {

	/**
	 * The package that the app's own screens are started under; click results are compared with
	 * component names built from it.
	 */
	private static final String PKG = "com.iflytek.EducationCloudClient";
	/**
	 * Set only by openTab, so it stays null when a test fails before that point; close checks for
	 * this.
	 */
	private ActivityController<? extends Activity> host;
	private View tab;
	private GridView grid;

	/** Logs in and opens the tab on the home screen; waits for the grid and the evaluation role. */
	private void openTab(String login) throws Exception {
		// A sentinel value: the wait below ends only once the tab has written a different role, so
		// a role left over from an earlier test cannot end it early.
		Constanst.role = "-";
		host = TestUtil.home(login, 3);
		tab = TestUtil.shown(host.get()).getView();
		grid = (GridView) tab.findViewById(R.id.grid);
		// Both conditions are needed: the grid can fill before the role is set, and the role and
		// token assertions read the role.
		TestUtil.idleUntil(() -> grid.getAdapter().getCount() > 0 && !"-".equals(Constanst.role));
		// Runs another 100 ms of main-looper time after the data arrives, so that work posted
		// afterwards has run before the assertions. One example is the toast the researcher test
		// reads without tapping anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@After
	public void close() {
		// The host is taken through the lifecycle in order: pause, stop, destroy.
		if (host != null) host.pause().stop().destroy();
	}

	/**
	 * Joins the app names in adapter order with one space between them, and trim removes the
	 * trailing space. Five entries give "A B C D E"; an empty adapter gives "".
	 */
	private String names() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			s.append(((AppInfoModel) grid.getAdapter().getItem(i)).getAppName()).append(' ');
		}
		return s.toString().trim();
	}

	/**
	 * Taps a grid cell, passing the position as the id too. It returns the next started activity
	 * and removes it from the shadow's queue, or null when the tap started nothing, for example
	 * when a dialog is shown instead.
	 */
	private Intent click(int position) {
		// getChildAt is indexed by visible child, so this matches the adapter position only while
		// every cell is laid out, as it is for these short grids.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return shadowOf(host.get()).getNextStartedActivity();
	}

	/**
	 * Checks the title before tapping, so each prompt in a chain is answered only if it is the one
	 * expected at that step.
	 */
	private static void clickRight(String expectedTitle) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(expectedTitle, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.right).performClick();
	}

	@Test
	public void teacherSeesGridAndOpensEvaluationAndInstalledApps() throws Exception {
		openTab("teacher");
		assertEquals("教学助手 校园通知 课堂互动 综合素质评价 电子书包", names());
		// Ties adapter position 2 to the child view at index 2, so later taps by position hit the
		// cell with that label.
		assertEquals("课堂互动", ((TextView) grid.getChildAt(2).findViewById(R.id.text)).getText().toString());
		// The top bar is hidden for a teacher; the researcher test expects it to be visible.
		assertEquals(View.GONE, tab.findViewById(R.id.fa_rl_top).getVisibility());
		assertEquals("teacher", Constanst.role);
		assertEquals(Constanst.md5("teacher"), Constanst.tokeByLoginName);

		// For a teacher, position 3 is the evaluation entry, and it opens StudentActivity inside
		// the app's own package.
		assertEquals(new ComponentName(PKG, StudentActivity.class.getName()), click(3).getComponent());

		PackageInfo classroom = new PackageInfo();
		classroom.packageName = "com.example.classroom";
		// Once this package is installed, the entry at position 2 launches that package's
		// MainActivity directly. Without it, a tap offers a download, as in the last test.
		shadowOf(host.get().getPackageManager()).installPackage(classroom);
		assertEquals(new ComponentName("com.example.classroom", "com.example.classroom.MainActivity"), click(2).getComponent());

		// The tab's view is made again (as from a back stack).
		Fragment apps = TestUtil.remakeView(host.get());
		TestUtil.idleFor(300);
		// After the view is made again, the grid must be shown, not left hidden.
		assertEquals(View.VISIBLE, apps.getView().findViewById(R.id.grid).getVisibility());
	}

	@Test
	public void studentSeesGrowthRecordEntry() throws Exception {
		openTab("student");
		assertEquals("教学助手 校园通知 课堂互动 成长记录 电子书包", names());
		assertEquals("student", Constanst.role);
		// For a student, position 3 is the growth-record entry, and it opens RecordsActivity.
		assertEquals(new ComponentName(PKG, RecordsActivity.class.getName()), click(3).getComponent());
	}

	@Test
	public void researcherOpensBulletinAndStatisticsAndMayNotUseEvaluation() throws Exception {
		openTab("researcher");
		// The researcher list has no evaluation entry, and the refusal toast is already showing
		// after openTab.
		assertEquals("教学助手 校园通知 课堂互动 电子书包", names());
		assertEquals("您无权限访问该应用", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.fa_rl_top).getVisibility());
		// The two top-bar buttons each start their own screen; getNextStartedActivity removes each
		// intent from the queue, so the second check reads only the second tap.
		tab.findViewById(R.id.fragment_app_jybg).performClick();
		assertEquals(TeachingNotificationView.class.getName(),
				shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.fragment_app_jgtj).performClick();
		assertEquals(RegulationStatView.class.getName(),
				shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloadsAnAppThatIsNotInstalledThenAsksTheInstaller() throws Exception {
		openTab("teacher");
		// The cell is captured before the download so that its progress bar can be read while the
		// download runs.
		View cell = grid.getChildAt(0);
		// A name of two parts (教学/助手): the package is saved under its last part, in the download folder.
		((AppInfoModel) grid.getAdapter().getItem(0)).setAppName("教学/助手");
		// Nothing starts, because the app is not installed; a dialog is shown instead.
		assertEquals(null, click(0));
		clickRight("您还没有安装此应用哦~\n快点击下载吧");
		clickRight("在当前网络环境下下载可能会产生流量费用哦，确定继续吗？");
		// The download's messages run one at a time, so the progress bar can be seen while it runs.
		ProgressBar progress = (ProgressBar) cell.findViewById(R.id.progress);
		// The download must deliver exactly this many bytes, so both the maximum and the last
		// progress value shown should equal the file length.
		long size = new File("stubs/files/apps/teachassist.apk").length();
		int shownMax = 0, shownProgress = 0;
		// A 15-second wall-clock limit; the loop also ends as soon as any activity is queued,
		// which here is the installer.
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(host.get()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			// When the looper is idle, the download's next message has not been posted yet, so the
			// loop sleeps briefly instead of spinning.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
				continue;
			}
			// Runs one task at a time and samples the bar after each one. This keeps the values
			// from the last task that left it visible, before the bar is hidden.
			shadowOf(Looper.getMainLooper()).runOneTask();
			if (progress.getVisibility() == View.VISIBLE) {
				shownMax = progress.getMax();
				shownProgress = progress.getProgress();
			}
		}
		assertEquals(size, shownMax);
		assertEquals(size, shownProgress);
		assertEquals(View.GONE, progress.getVisibility());

		// The installer intent is an ACTION_VIEW with the package-archive MIME type. Its file is
		// named after the part after the last '/' of the app name, so "教学/助手" gives "助手.apk".
		Intent install = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath().endsWith("/iflytek/EduCloud/DownloadApks/助手.apk"));
		assertEquals(size, apk.length());
	}
}
