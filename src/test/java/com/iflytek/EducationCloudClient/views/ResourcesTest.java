/*
 * Drives the resources screens through their UI the way a user would and checks what they show.
 * The areas covered are the browsing tab inside the home screen, its filter dialog, keyword
 * search, and the detail screen with preview, collect, download, rating and comments. Each test
 * starts real activities through `start` or `showFragment` and records their controllers in
 * `controllers` so that `tearDown` can destroy them. Loads finish asynchronously, so each test
 * waits with `idleUntil` for a list count, a toast or a label before it asserts. Paging is
 * triggered by `pull`, which sends synthetic touch gestures, and row taps go through `clickItem`.
 */
package com.iflytek.EducationCloudClient.views;

import static com.iflytek.EducationCloudClient.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.TestUtil;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.EducationCloudClient.fragments.ResourcesFragment;
import com.iflytek.EducationCloudClient.models.ResourceInfo;
import com.iflytek.utilities.HackyViewPager;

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

/** The resources tab: browse, filter, search, detail, preview, collect, download, rate, comment. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	private static final String API = "http://www.edu-resource.example/search/index.php?m=Search&c=ResourceApi&a=";
	/**
	 * Holds every activity started in a test, in start order, so `tearDown` can end each one,
	 * including those started through `showFragment`.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	/**
	 * Each controller is taken through pause, stop and destroy in that order, following the
	 * lifecycle. A test that destroys one early removes it from the list first, so it is not
	 * destroyed twice.
	 */
	@After
	public void tearDown() {
		// Every screen unregisters from EventBus, which outlives the test.
		for (ActivityController<?> c : controllers) c.pause().stop().destroy();
	}

	// ---- the fragment as the home screen adds it ----

	private ResourcesFragment showFragment() throws Exception {
		// The fragment is reached through the home screen that hosts it rather than being attached
		// alone. Its view and activity are therefore the ones the app builds.
		ActivityController<? extends Activity> c = TestUtil.home("teacher", 1);
		controllers.add(c);
		return (ResourcesFragment) TestUtil.shown(c.get());
	}

	@Test
	public void browseShowsTotalAndPagesAndOpensDetail() throws Exception {
		ResourcesFragment f = showFragment();
		View v = f.getView();
		final ListView list = (ListView) v.findViewById(R.id.fr_lv_resourceList);
		// The catalog holds 14 resources and a page holds 10, so the first load settles at 10
		// rows.
		idleUntil(() -> list.getCount() == 10);
		// The total is shown one digit per box and zero-padded to six boxes, so 14 reads as
		// 000014.
		int[] digits = { R.id.fs_tv_num1, R.id.fs_tv_num2, R.id.fs_tv_num3, R.id.fs_tv_num4, R.id.fs_tv_num5, R.id.fs_tv_num6 };
		StringBuilder total = new StringBuilder();
		for (int id : digits) total.append(text(v, id));
		assertEquals("000014", total.toString());
		assertEquals("全部学段、全部学科、全部版本", text(v, R.id.fr_tv_selectCondition));

		PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) v.findViewById(R.id.fr_scroll_view);
		// Pulling up appends the next page: 10 + 4 = 14. A further pull has nothing left to load
		// and only shows a toast.
		pull(scroll, true);
		idleUntil(() -> list.getCount() == 14);
		pull(scroll, true);
		idleUntil(() -> "无更多资源".equals(ShadowToast.getTextOfLatestToast()));
		// Pulling down reloads from the first page, so the list drops back from 14 to 10 rows.
		pull(scroll, false);
		idleUntil(() -> list.getCount() == 10);

		clickItem(list, 0);
		Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(ResourceDetailActivity.class.getName(), next.getComponent().getClassName());
		// Row 0 is the first resource on the first page, and its id is passed on to the detail
		// screen.
		assertEquals("R1001", next.getStringExtra("resId"));

		// The tab's view made again loads again.
		ListView again = (ListView) TestUtil.remakeView(f.getActivity()).getView().findViewById(R.id.fr_lv_resourceList);
		idleUntil(() -> again.getCount() == 10);
	}

	@Test
	public void filterByPhaseSubjectPublisherIsRestoredAndNewPhaseClearsTheRest() throws Exception {
		ResourcesFragment f = showFragment();
		View v = f.getView();
		final ListView list = (ListView) v.findViewById(R.id.fr_lv_resourceList);
		idleUntil(() -> list.getCount() == 10);
		v.findViewById(R.id.fr_tv_select).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		final ListView phases = (ListView) d.findViewById(R.id.rfv_lv_gradeFilter);
		final ListView subjects = (ListView) d.findViewById(R.id.rfv_lv_subjectFilter);
		final ListView publishers = (ListView) d.findViewById(R.id.rfv_lv_publisherFilter);
		// Before any phase is chosen, the phase list has 4 entries and the publisher list has 5.
		idleUntil(() -> phases.getCount() == 4 && publishers.getCount() == 5);
		clickItem(phases, 2); // 初中
		idleUntil(() -> subjects.getCount() == 5);
		// Each pick narrows the next list: choosing the phase gives 5 subjects, and choosing the
		// subject gives 3 publishers.
		clickItem(subjects, 4); // 物理
		idleUntil(() -> publishers.getCount() == 3);
		clickItem(publishers, 2); // 沪科版
		d.findViewById(R.id.rfv_btn_confirm).performClick();
		// Confirming closes the dialog and reloads the list with the chosen filter, joining the
		// names with 、 in the label.
		assertFalse(d.isShowing());
		idleUntil(() -> list.getCount() == 1);
		assertEquals("R1010", ((ResourceInfo) list.getItemAtPosition(0)).getResId());
		assertEquals("初中、物理、沪科版", text(v, R.id.fr_tv_selectCondition));

		// Another phase and subject tapped, then 取消: a pull down still loads the confirmed filter.
		v.findViewById(R.id.fr_tv_select).performClick();
		clickItem(phases, 3); // 高中
		idleUntil(() -> subjects.getCount() == 6);
		clickItem(subjects, 1); // 语文
		idleUntil(() -> publishers.getCount() == 2);
		d.findViewById(R.id.rfv_btn_cancel).performClick();
		// The row object held before the pull lets the wait detect that the reload replaced it,
		// even though the count stays 1.
		final Object shown = list.getItemAtPosition(0);
		pull((PullToRefreshBase<?>) v.findViewById(R.id.fr_scroll_view), false);
		idleUntil(() -> list.getCount() != 1 || list.getItemAtPosition(0) != shown);
		assertEquals(1, list.getCount());
		assertEquals("R1010", ((ResourceInfo) list.getItemAtPosition(0)).getResId());

		// Opened again, the saved filter is chosen in the unfiltered catalog by its codes, not positions.
		controllers.remove(0).pause().stop().destroy();
		ResourcesFragment again = showFragment();
		v = again.getView();
		final ListView list2 = (ListView) v.findViewById(R.id.fr_lv_resourceList);
		// The reopened tab loads with the saved filter straight away, so it shows 1 row without
		// any dialog.
		idleUntil(() -> list2.getCount() == 1);
		v.findViewById(R.id.fr_tv_select).performClick();
		d = ShadowDialog.getLatestDialog();
		final ListView phases2 = (ListView) d.findViewById(R.id.rfv_lv_gradeFilter);
		final ListView subjects2 = (ListView) d.findViewById(R.id.rfv_lv_subjectFilter);
		// Confirming unchanged selections must keep the same filter, which shows the dialog
		// restored phase, subject and publisher.
		d.findViewById(R.id.rfv_btn_confirm).performClick();
		idleUntil(() -> list2.getCount() == 1);
		assertEquals("初中、物理、沪科版", text(v, R.id.fr_tv_selectCondition));

		// A new phase empties the subject and publisher choice: the filter keeps only the phase.
		v.findViewById(R.id.fr_tv_select).performClick();
		clickItem(phases2, 3); // 高中
		idleUntil(() -> subjects2.getCount() == 6);
		d.findViewById(R.id.rfv_btn_confirm).performClick();
		// With only the 高中 phase applied, 4 resources match, and the label drops the subject and
		// publisher parts.
		idleUntil(() -> list2.getCount() == 4);
		assertEquals("高中", text(v, R.id.fr_tv_selectCondition));
	}

	@Test
	public void filterAsksForPhaseBeforeSubjectAndSubjectBeforePublisher() throws Exception {
		// A saved phase that the catalog no longer lists leaves no phase selected.
		RuntimeEnvironment.getApplication().getSharedPreferences("resourceFilter", Context.MODE_PRIVATE).edit()
				.putString("phaseCode", "04").putString("phaseName", "职高").putInt("phasePosition", 4).commit();
		ResourcesFragment f = showFragment();
		f.getView().findViewById(R.id.fr_tv_select).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		final ListView phases = (ListView) d.findViewById(R.id.rfv_lv_gradeFilter);
		final ListView subjects = (ListView) d.findViewById(R.id.rfv_lv_subjectFilter);
		ListView publishers = (ListView) d.findViewById(R.id.rfv_lv_publisherFilter);
		// With no phase selected, the subject list still has 6 entries.
		idleUntil(() -> phases.getCount() == 4 && subjects.getCount() == 6);
		clickItem(subjects, 1);
		assertEquals("请选择学段", ShadowToast.getTextOfLatestToast());
		// The toast record is cleared so the next assertion cannot pass on the earlier toast.
		ShadowToast.reset();
		clickItem(publishers, 1);
		assertEquals("请选择学段", ShadowToast.getTextOfLatestToast());
		// After a phase is picked, a tap on a publisher is still refused, this time with a request
		// for a subject.
		clickItem(phases, 1); // 小学: the subjects come back with none chosen
		idleUntil(() -> subjects.getCount() == 4);
		clickItem(publishers, 1);
		assertEquals("请选择学科", ShadowToast.getTextOfLatestToast());
	}

	// ---- keyword search ----

	@Test
	public void searchByKeywordPagesAndOpensDetail() throws Exception {
		ResourceSearchActivity a = start(ResourceSearchActivity.class, new Intent());
		((EditText) a.findViewById(R.id.rsv_et_search)).setText("函数");
		a.findViewById(R.id.rsv_img_search).performClick();
		PullToRefreshListView results = (PullToRefreshListView) a.findViewById(R.id.rsv_lv_resourceList);
		final ListView list = results.getRefreshableView();
		// The results list carries header views, so they are subtracted to count only the 2
		// matching resources.
		idleUntil(() -> list.getCount() - list.getHeaderViewsCount() == 2);
		// The loading dialog shown for the search must already be closed once results appear.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		pull(results, true);
		idleUntil(() -> "已加载全部资源".equals(ShadowToast.getTextOfLatestToast()));
		// A pull past the last page shows a toast and adds no rows.
		assertEquals(2, list.getCount() - list.getHeaderViewsCount());
		// The position counts through the list's own adapter, header rows included.
		clickItem(list, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ResourceDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("R1009", next.getStringExtra("resId"));
	}

	@Test
	public void searchWithEmptyKeywordAsksForOne() throws Exception {
		ResourceSearchActivity a = start(ResourceSearchActivity.class, new Intent());
		a.findViewById(R.id.rsv_img_search).performClick();
		assertEquals("请输入关键词搜索资源", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		PullToRefreshBase<?> results = (PullToRefreshBase<?>) a.findViewById(R.id.rsv_lv_resourceList);
		pull(results, true);
		assertEquals("请输入关键词搜索资源", ShadowToast.getTextOfLatestToast());
		// The refresh has ended: a second pull is taken, and asks again.
		pull(results, true);
		// Two toasts after the reset show that both pulls reached the empty-keyword check.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void failedSearchAndFailedNextPageEndTheirWait() throws Exception {
		ResourceSearchActivity a = start(ResourceSearchActivity.class, new Intent());
		((EditText) a.findViewById(R.id.rsv_et_search)).setText("函数");
		// With `TestUtil.offline(true)` set, the search fails, and the test checks that both the
		// loading dialog and the pull refresh still close.
		TestUtil.offline(true);
		a.findViewById(R.id.rsv_img_search).performClick();
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		idleUntil(() -> !loading.isShowing());
		final PullToRefreshBase<?> results = (PullToRefreshBase<?>) a.findViewById(R.id.rsv_lv_resourceList);
		// The "正在刷新…" label under the list stays until the refresh ends.
		final View refreshing = results.getChildAt(results.getChildCount() - 1);
		pull(results, true);
		assertEquals(View.VISIBLE, refreshing.getVisibility());
		idleUntil(() -> refreshing.getVisibility() == View.GONE);
	}

	// ---- the detail screen ----

	private ResourceDetailActivity detail(String resId) throws Exception {
		// Logging in first lets the detail screen send the user's login name with its requests, as
		// the rating test's `loginName=teacher` query shows.
		TestUtil.login("teacher", "123456");
		final ResourceDetailActivity a = start(ResourceDetailActivity.class,
				new Intent().putExtra("resId", resId));
		// An empty title means the detail has not loaded yet; every caller relies on it being
		// filled on return.
		idleUntil(() -> text(a, R.id.title).length() > 0);
		return a;
	}

	@Test
	public void detailShowsTheResourceAndPagesComments() throws Exception {
		ResourceDetailActivity a = detail("R1001");
		assertEquals("一元二次方程教学课件", text(a, R.id.title));
		assertEquals("ppt", text(a, R.id.format));
		assertEquals("2.9KB", text(a, R.id.size));
		assertEquals(4.0f, ((RatingBar) a.findViewById(R.id.ratting)).getRating(), 0.01f);
		assertEquals(R.drawable.res_type_ppt,
				shadowOf(((ImageView) a.findViewById(R.id.ico)).getDrawable()).getCreatedFromResId());
		final ListView comments = (ListView) a.findViewById(R.id.rdv_lv_commentList);
		idleUntil(() -> comments.getCount() == 10);
		// The heading shows the full comment total, 12, while the list holds only the first page
		// of 10.
		assertEquals("评论（12）", text(a, R.id.res_comment));
		PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) a.findViewById(R.id.rdv_scroll);
		pull(scroll, true);
		// The second page holds 12 − 10 = 2 comments, and a further pull only reports that all are
		// loaded.
		idleUntil(() -> comments.getCount() == 12);
		pull(scroll, true);
		idleUntil(() -> "已加载全部评论".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void previewOfAnImageWithoutPreviewUrlShowsTheFile() throws Exception {
		ResourceDetailActivity a = detail("R1008");
		// For this image resource, preview opens the picture viewer on the resource file itself.
		a.findViewById(R.id.view_img).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowPictureActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.edu-resource.example/files/resources/table.png", next.getStringExtra("path"));
		ShowPictureActivity pictures = start(ShowPictureActivity.class, next);
		assertFalse(pictures.isFinishing());
		HackyViewPager pager = (HackyViewPager) pictures.findViewById(R.id.res_pager);
		assertEquals(1, pager.getAdapter().getCount());
		final ImageView image = (ImageView) pager.findViewById(R.id.res_image);
		// The image is loaded after the viewer starts, so its drawable appears only later.
		idleUntil(() -> image.getDrawable() != null);
	}

	@Test
	public void collectOnceThenToldAlreadyCollected() throws Exception {
		ResourceDetailActivity a = detail("R1003");
		a.findViewById(R.id.lk_collect).performClick();
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// A second visit asks the server again, which remembers the user's collection.
		final ResourceDetailActivity b = detail("R1003");
		b.findViewById(R.id.lk_collect).performClick();
		idleUntil(() -> "该资源已收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadSavesTheFileAndOpensIt() throws Exception {
		final ResourceDetailActivity a = detail("R1002");
		// The file is saved under external storage in CloudClient/Download and named after the
		// resource title. It must not exist before the tap.
		File file = new File(Environment.getExternalStorageDirectory(), "CloudClient/Download/勾股定理导学案.doc");
		assertFalse(file.exists());
		a.findViewById(R.id.lk_download).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The download finishes only when the screen starts an activity to open the file, so the
		// test waits for that start.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/msword", open.getType());
		assertEquals(file.getPath(), open.getData().getPath());
		// All 3000 bytes are written, and the progress dialog is closed before the file is opened.
		assertEquals(3000, file.length());
		assertFalse(progress.isShowing());
		// Downloaded already: a second tap opens the file at once.
		a.findViewById(R.id.lk_download).performClick();
		// No wait is needed here, because an existing file is opened without downloading it again.
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void rateOnceThenToldAlreadyRated() throws Exception {
		ResourceDetailActivity a = detail("R1006");
		a.findViewById(R.id.lk_pencil).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((RatingBar) d.findViewById(R.id.star_ratting)).setRating(4);
		d.findViewById(R.id.ok).performClick();
		idleUntil(() -> "评分成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.lk_pencil).performClick();
		// The refusal comes without a wait, so the screen already knows it has been rated.
		assertEquals("已评分该资源", ShadowToast.getTextOfLatestToast());
		// Four stars are stored as score 80, read back by fetching the preview endpoint directly.
		assertTrue(TestUtil.get(API + "preview&resId=R1006&loginName=teacher").contains("\"info\":{\"score\":80}"));
	}

	@Test
	public void commentIsSentAndListed() throws Exception {
		ResourceDetailActivity a = detail("R1013");
		a.findViewById(R.id.lk_comment).performClick();
		// Tapping comment swaps the bottom operation bar for the comment input bar.
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_comment).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bottom_operate).getVisibility());
		((EditText) a.findViewById(R.id.bottom_edit_comment)).setText("教案结构清晰");
		a.findViewById(R.id.bottom_send_comment).performClick();
		idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		final ListView comments = (ListView) a.findViewById(R.id.rdv_lv_commentList);
		// After sending, the list reloads to the single new comment, and the input bar hides
		// again.
		idleUntil(() -> comments.getCount() == 1);
		assertEquals("评论（1）", text(a, R.id.res_comment));
		assertEquals(View.GONE, a.findViewById(R.id.bottom_comment).getVisibility());
		assertTrue(TestUtil.get(API + "getComment&rid=R1013&p=1&ps=10").contains("教案结构清晰"));
	}

	@Test
	public void emptyCommentIsNotSent() throws Exception {
		ResourceDetailActivity a = detail("R1009");
		a.findViewById(R.id.lk_comment).performClick();
		a.findViewById(R.id.bottom_send_comment).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// The server still reports zero comments, so nothing was sent.
		assertTrue(TestUtil.get(API + "getComment&rid=R1009&p=1&ps=10").contains("\"commentCounts\":\"0\""));
	}

	// ---- helpers ----

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// `setup()` takes the activity through create, start and resume with a visible window
		// before the test touches its views.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		return c.get();
	}

	private static String text(Activity a, int id) {
		// Used for views inside an activity; the `View` overload below serves fragment roots and
		// dialog content.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void clickItem(ListView list, int position) {
		// The row view is built fresh through the adapter and is never attached. The position is
		// passed as both position and id, so listeners that read either one see the same value.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Drags a finger up (to load more) or down (to refresh) across the pull-to-refresh view. */
	private static void pull(PullToRefreshBase<?> view, boolean up) {
		// The inner view is the scrolling content; the drag goes to the outer view that decides
		// between refresh and load-more.
		View inner = view.getRefreshableView();
		// As a user does: first scroll to the end the pull starts from.
		if (inner instanceof ScrollView) inner.scrollTo(0, up ? ((ScrollView) inner).getChildAt(0).getHeight() : 0);
		// Dragging up runs from 80% to 20% of the height; for a 1000 px view that is 800 → 500 →
		// 200, and down is the reverse.
		float from = view.getHeight() * (up ? 0.8f : 0.2f);
		float to = view.getHeight() * (up ? 0.2f : 0.8f);
		long t = SystemClock.uptimeMillis();
		// All four events share down time `t`, step 10 ms apart, and stay at x = 100, forming one
		// gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
	}
}
