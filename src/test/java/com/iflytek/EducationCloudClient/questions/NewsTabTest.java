/*
 * Drives the news tab under Robolectric. setUp opens the home screen as the teacher with argument
 * 0, takes the shown NewsFragment, and waits until both its picture strip and its list have
 * children. The tests then check what is drawn, which intent a tap starts, and how
 * NewsContentActivity shows an article or reports a failed fetch. The expected row count comes
 * from fetching the same news reply, so it follows the served data. The host controller is shared
 * by all three tests and is destroyed after each one.
 */
package com.iflytek.EducationCloudClient.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.TestUtil;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.EducationCloudClient.fragments.NewsFragment;
import com.iflytek.EducationCloudClient.views.NewsContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The news tab: its pictures and list, and reading one article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
	private ActivityController<? extends Activity> host;
	private NewsFragment fragment;
	private ListView list;
	private LinearLayout images;

	@Before
	public void setUp() throws Exception {
		host = TestUtil.home("teacher", 0);
		fragment = (NewsFragment) TestUtil.shown(host.get());
		list = (ListView) fragment.getView().findViewById(R.id.news_listview);
		images = (LinearLayout) fragment.getView().findViewById(R.id.news_images);
		// Waiting on both conditions means no test ever asserts against one of the two views while
		// it is still empty.
		TestUtil.idleUntil(() -> list.getChildCount() > 0 && images.getChildCount() > 0);
	}

	@After
	public void tearDown() {
		host.destroy();
	}

	@Test
	public void newsTabShowsPicturesAndList() throws Exception {
		assertEquals(3, images.getChildCount());
		String reply = TestUtil.get("http://www.educloud.example/EduResource/index.php?app=api&mod=News&act=news");
		// Each item in the reply carries one quoted news_id key, so splitting on it yields one
		// more piece than there are items. For example, a reply with 8 ids splits into 9 pieces,
		// which gives 8 expected rows.
		assertEquals(reply.split("\"news_id\"").length - 1, list.getChildCount());
		TextView title = (TextView) list.getChildAt(0).findViewById(R.id.news_item_title);
		assertEquals("图书馆寒假借阅安排", title.getText().toString());
		TextView hits = (TextView) list.getChildAt(0).findViewById(R.id.news_item_hits);
		assertTrue(hits.getText().toString().startsWith("浏览量  "));

		// The tab's view made again loads again.
		ListView again = (ListView) TestUtil.remakeView(host.get()).getView().findViewById(R.id.news_listview);
		// A rebuilt view must fetch again by itself. This only waits for its list to get children,
		// and the test passes once it does.
		TestUtil.idleUntil(() -> again.getChildCount() > 0);
	}

	@Test
	public void tapOpensArticle() throws Exception {
		images.getChildAt(0).performClick();
		// The first picture opens article id 4. The second list row (position 1) opens id 5 below.
		assertEquals("4", shadowOf(host.get()).getNextStartedActivity().getStringExtra("newsId"));

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("5", intent.getStringExtra("newsId"));

		// The captured intent builds the article screen, so it loads with exactly the newsId extra
		// the tap produced.
		NewsContentActivity article = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
		TextView title = (TextView) article.findViewById(R.id.news_content_tittle);
		TestUtil.idleUntil(() -> title.getText().length() > 0);
		assertEquals("家长开放日活动圆满结束", title.getText().toString());
		assertEquals("德育处", ((TextView) article.findViewById(R.id.news_content_author)).getText().toString());
		String views = ((TextView) article.findViewById(R.id.news_content_count)).getText().toString();
		// The count is matched by pattern, not fixed, because opening the article may change it.
		// The text is kept for the list check after the refresh.
		assertTrue(views.matches("浏览量  \\d+"));
		article.findViewById(R.id.news_content_back).performClick();
		assertTrue(article.isFinishing());

		// pulled down, the list shows the article's new view count
		((PullToRefreshScrollView) fragment.getView().findViewById(R.id.news_scrollview)).setRefreshing();
		// After the pull-down reload, row 1 must show exactly the count text the article screen
		// showed.
		TestUtil.idleUntil(() -> views.equals(((TextView) list.getChildAt(1).findViewById(R.id.news_item_hits)).getText().toString()));
	}

	@Test
	public void articleThatCannotBeFetchedSaysSo() throws Exception {
		// Going offline before the build makes the article's first fetch fail, so the only sign
		// left is the toast.
		TestUtil.offline(true);
		ActivityController<NewsContentActivity> article = Robolectric.buildActivity(NewsContentActivity.class,
				new Intent().putExtra("newsId", "5")).setup();
		TestUtil.idleUntil(() -> "获取信息失败！请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		article.destroy();
	}
}
