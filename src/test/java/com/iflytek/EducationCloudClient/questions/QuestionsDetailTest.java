/*
 * Exercises QuestionsDetailActivity for the logged-in teacher, with one question id per test. open
 * builds the activity from an intent carrying questionId and waits for the title. row finds an
 * answer row by its author, and confirm taps a row action and then accepts the dialog. The tests
 * check who may answer, adopt, agree or delete, the toasts and the answer-count label, and they
 * fetch the question afterwards to see what was stored. open must run before row or confirm, and
 * before tearDown, because it is the only place that sets controller, detail and answers.
 */
package com.iflytek.EducationCloudClient.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.TestUtil;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.EducationCloudClient.utilities.InputDialog;
import com.iflytek.EducationCloudClient.views.QuestionsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A question's screen: answering, and adopting, agreeing with and deleting answers. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsDetailTest {
	private static final String API = "http://www.educloud.example/SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=";
	private ActivityController<QuestionsDetailActivity> controller;
	private QuestionsDetailActivity detail;
	private ViewGroup answers;

	@Before
	public void setUp() throws Exception {
		// Only the login is shared here. Each test picks its own question id through open.
		TestUtil.login("teacher", "123456");
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	private void open(String qid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionsDetailActivity.class).putExtra("questionId", qid);
		controller = Robolectric.buildActivity(QuestionsDetailActivity.class, intent).setup();
		detail = controller.get();
		answers = (ViewGroup) detail.findViewById(R.id.questions_detail_answer_list);
		// A non-empty title is the sign that the question has loaded. Tests that need answer rows
		// or dialogs act only after this.
		TestUtil.idleUntil(() -> ((TextView) detail.findViewById(R.id.questions_detail_title)).getText().length() > 0);
	}

	/** The answer row by that author, or null. */
	private View row(String author) {
		// Scans rows in order and returns the first whose author matches. The null result is what
		// tests use to prove that a row was removed.
		for (int i = 0; i < answers.getChildCount(); i++)
			if (author.equals(text(answers.getChildAt(i), R.id.questions_answer_author)))
				return answers.getChildAt(i);
		return null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the action and confirms it in the choose dialog. */
	private void confirm(View row, int action) {
		row.findViewById(action).performClick();
		// right is the confirming button. The latest dialog is taken to be the one the tap has
		// just opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
	}

	@Test
	public void answerAppears() throws Exception {
		open("4");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.questions_detail_answer).getVisibility());
		detail.findViewById(R.id.questions_detail_answer).performClick();
		TestUtil.keyboardOpensOnMainThread(detail);
		InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
		// The text is typed straight into the dialog's public editText field, not through key
		// events.
		dialog.editText.setText("可以先从学生感兴趣的话题入手。");
		dialog.findViewById(R.id.homework_btn_submit_dialog).performClick();
		TestUtil.idleUntil(() -> row("王老师") != null);
		assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
		assertEquals("可以先从学生感兴趣的话题入手。", text(row("王老师"), R.id.questions_answer_content));
		// After the one new answer, the count label on question 4 reads （1）.
		assertEquals("（1）", text(detail.getWindow().getDecorView(), R.id.questions_detail_answer_times));
	}

	@Test
	public void failedRefreshEnds() throws Exception {
		open("4");
		TestUtil.offline(true);
		PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) detail.findViewById(R.id.questions_detail_layout);
		// The "正在刷新…" label above the page stays until the refresh ends.
		View refreshing = scroll.getChildAt(0);
		scroll.setRefreshing();
		assertEquals(View.VISIBLE, refreshing.getVisibility());
		// The refreshing label must hide even though the offline refresh fails. A failure that
		// left it VISIBLE would make this wait never succeed.
		TestUtil.idleUntil(() -> refreshing.getVisibility() == View.GONE);
	}

	@Test
	public void emptyAnswerIsRefused() throws Exception {
		open("4");
		detail.findViewById(R.id.questions_detail_answer).performClick();
		InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.homework_btn_submit_dialog).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// An empty submit is refused with a toast and keeps the dialog open, so the text can still
		// be typed.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void askerAdoptsAnotherUsersAnswer() throws Exception {
		open("1");
		// Question 1 belongs to this user. The answer button is hidden and no best answer exists
		// yet.
		assertEquals(View.GONE, detail.findViewById(R.id.questions_detail_answer).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.best_answer).getVisibility());
		View row = row("李教研");
		// On another user's answer the asker can adopt but not delete.
		assertEquals(View.VISIBLE, row.findViewById(R.id.questions_answer_adopt).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.questions_answer_delete).getVisibility());
		confirm(row, R.id.questions_answer_adopt);
		TestUtil.idleUntil(() -> detail.findViewById(R.id.best_answer).getVisibility() == View.VISIBLE);
		assertEquals("李教研", text(detail.getWindow().getDecorView(), R.id.questions_best_answer_author));
		// The adopted answer moves out of the list into the best-answer area. The remaining rows
		// lose their adopt button, since a question has one best answer.
		assertEquals(null, row("李教研"));
		assertEquals(View.GONE, row("张同学").findViewById(R.id.questions_answer_adopt).getVisibility());
		// The stored question must now name answer 1 as its best answer.
		assertTrue(TestUtil.get(API + "getQuestionById&qid=1&uid=1001").contains("\"bestanswer\":{\"ansid\":\"1\""));
	}

	@Test
	public void agreesWithAnAnswer() throws Exception {
		open("2");
		View row = row("张同学");
		// Question 2 is not the user's own, so the adopt button is hidden, but agreeing stays
		// possible.
		assertEquals(View.GONE, row.findViewById(R.id.questions_answer_adopt).getVisibility());
		confirm(row, R.id.questions_answer_support);
		TestUtil.idleUntil(() -> "赞同成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deletesOwnAnswer() throws Exception {
		open("3");
		// Delete is offered only on the user's own answer, and not on the other user's row.
		assertEquals(View.GONE, row("张同学").findViewById(R.id.questions_answer_delete).getVisibility());
		confirm(row("王老师"), R.id.questions_answer_delete);
		TestUtil.idleUntil(() -> row("王老师") == null);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("（1）", text(detail.getWindow().getDecorView(), R.id.questions_detail_answer_times));
		// Both the label and the stored answer_count drop to 1, so question 3 had two answers
		// before the delete.
		assertTrue(TestUtil.get(API + "getQuestionById&qid=3&uid=1001").contains("\"answer_count\":\"1\""));
	}
}
