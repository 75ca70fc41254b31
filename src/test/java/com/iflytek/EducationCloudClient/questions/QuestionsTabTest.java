/*
 * Tests QuestionsFragment as reached from the home screen with argument 2, together with the
 * QuestionsNewActivity and QuestionsDetailActivity it opens. setUp waits until the list has rows.
 * Each test then compares rows with JSON fetched from the same question endpoints: page 1, page 2
 * appended after a pull-up, and the user's own list. Screens the fragment starts are built from
 * the captured intents, so their extras arrive as in the app. publishChecksTheTitle builds the
 * asking screen directly to test the title rule on its own.
 */
package com.iflytek.EducationCloudClient.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.TestUtil;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.EducationCloudClient.fragments.QuestionsFragment;
import com.iflytek.EducationCloudClient.views.QuestionsDetailActivity;
import com.iflytek.EducationCloudClient.views.QuestionsNewActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The questions tab: all questions and mine, asking a question, opening one. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTabTest {
	private static final String API = "http://www.educloud.example/SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=";
	private ActivityController<? extends Activity> host;
	private QuestionsFragment fragment;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		host = TestUtil.home("teacher", 2);
		fragment = (QuestionsFragment) TestUtil.shown(host.get());
		list = (ListView) fragment.getView().findViewById(R.id.questions_listview);
		TestUtil.idleUntil(() -> list.getChildCount() > 0);
	}

	@After
	public void tearDown() {
		host.destroy();
	}

	/** The title a row shows. */
	private String rowTitle(int row) {
		// Throws when the row has no child yet, so callers wait on the child count first.
		return ((TextView) list.getChildAt(row).findViewById(R.id.questions_item_title)).getText().toString();
	}

	@Test
	public void showsAllQuestionsAndMine() throws Exception {
		JSONArray firstPage = new JSONArray(TestUtil.get(API + "getAllQuestionList&page=1&limit=10"));
		// All of page 1 is drawn at once, so the child count must equal the page length.
		assertEquals(firstPage.length(), list.getChildCount());
		assertEquals(firstPage.getJSONObject(0).getString("title"), rowTitle(0));

		// pull up at the end of the list: the next page is added
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) fragment.getView().findViewById(R.id.questions_scrollview);
		// Scrolling the inner view to the list's height puts it at its end, where an upward drag
		// counts as a pull-up.
		scroll.getRefreshableView().scrollTo(0, list.getHeight());
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 300 and moves up to 50, a 250-pixel upward drag, then lifts.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 50, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 50, 0));
		JSONArray secondPage = new JSONArray(TestUtil.get(API + "getAllQuestionList&page=2&limit=10"));
		// Pages append rather than replace. With 10 items on page 1 and 3 on page 2 the list must
		// reach 13 rows, and row 10 holds page 2's first title.
		TestUtil.idleUntil(() -> list.getChildCount() == firstPage.length() + secondPage.length());
		assertEquals(secondPage.getJSONObject(0).getString("title"), rowTitle(firstPage.length()));

		fragment.getView().findViewById(R.id.questions_tab_mine).performClick();
		JSONArray mine = new JSONArray(TestUtil.get(API + "getQuestionListByUid&uid=1001"));
		// The wait checks the first title as well as the count, so it cannot pass on the old list
		// when both lists happen to be the same length.
		TestUtil.idleUntil(() -> list.getChildCount() == mine.length() && rowTitle(0).equals(mine.getJSONObject(0).getString("title")));
		// The selected tab's button is disabled while its list is showing.
		assertFalse(fragment.getView().findViewById(R.id.questions_tab_mine).isEnabled());
		for (int row = 0; row < mine.length(); row++) {
			assertEquals(mine.getJSONObject(row).getString("title"), rowTitle(row));
			// Every row in "mine" must show the logged-in teacher as author.
			assertEquals("王老师", ((TextView) list.getChildAt(row).findViewById(R.id.questions_item_author)).getText().toString());
		}
	}

	@Test
	public void askedQuestionAppears() throws Exception {
		fragment.getView().findViewById(R.id.questions_ask).performClick();
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(QuestionsNewActivity.class.getName(), intent.getComponent().getClassName());
		QuestionsNewActivity ask = Robolectric.buildActivity(QuestionsNewActivity.class, intent).setup().get();
		String title = "怎样在数学课上组织好小组讨论？";
		((EditText) ask.findViewById(R.id.questions_new_title)).setText(title);
		((EditText) ask.findViewById(R.id.questions_new_tag)).setText("数学");
		((EditText) ask.findViewById(R.id.questions_new_content)).setText("讨论时总有学生不参与。");
		ask.findViewById(R.id.questions_new_publish).performClick();
		// Publishing asks for confirmation first. right accepts it, and the asking screen then
		// finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
		TestUtil.idleUntil(() -> ask.isFinishing());

		// After asking, the all-questions list must reload with the new title at the top.
		TestUtil.idleUntil(() -> title.equals(rowTitle(0)));
		assertTrue(TestUtil.get(API + "getQuestionListByUid&uid=1001").contains(title));
	}

	@Test
	public void tapOpensQuestion() throws Exception {
		String title = rowTitle(1);
		// The click passes the adapter's real item id for position 1, as a real tap would.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(QuestionsDetailActivity.class.getName(), intent.getComponent().getClassName());
		QuestionsDetailActivity detail = Robolectric.buildActivity(QuestionsDetailActivity.class, intent).setup().get();
		TextView tvTitle = (TextView) detail.findViewById(R.id.questions_detail_title);
		TestUtil.idleUntil(() -> tvTitle.getText().length() > 0);
		assertEquals(title, tvTitle.getText().toString());

		// The tab's view made again loads again.
		ListView again = (ListView) TestUtil.remakeView(host.get()).getView().findViewById(R.id.questions_listview);
		TestUtil.idleUntil(() -> again.getChildCount() > 0);
	}

	@Test
	public void publishChecksTheTitle() throws Exception {
		QuestionsNewActivity ask = Robolectric.buildActivity(QuestionsNewActivity.class).setup().get();
		EditText title = (EditText) ask.findViewById(R.id.questions_new_title);
		TextView publish = (TextView) ask.findViewById(R.id.questions_new_publish);
		// The enabling rule looks only at length. Nine characters keep publish disabled, while ten
		// spaces enable it.
		assertFalse(publish.isEnabled());
		title.setText("九个字的问题标题啊");
		assertFalse(publish.isEnabled());
		title.setText("          ");
		assertTrue(publish.isEnabled());
		// The space-only title is refused at publish with a toast, and no confirm dialog is ever
		// opened.
		publish.performClick();
		assertEquals("问题不能全为空格", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
