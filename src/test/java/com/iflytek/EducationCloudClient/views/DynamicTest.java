/*
 * Covers the dynamic tab of a teacher logged in through the home screen with argument 4. It checks
 * the profile counts and feed, paging, posting with an emoticon, mentions and photos, likes,
 * forwards, inline and detail comments, full-screen images, and the following and follower lists.
 * setUp waits until ten feed rows are drawn and the following count is no longer 0, so every test
 * starts from a loaded tab. Expected values are read back as server JSON through json, feeds and
 * feed, and several tests fetch again afterwards to prove a change was stored. Child screens are
 * built from the intents the tab started, and results are handed back with receiveResult.
 */
package com.iflytek.EducationCloudClient.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.TestUtil;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.utilities.TouchImageView;
import com.iflytek.EducationCloudClient.utilities.superEdit.ScrollLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

/** The dynamic tab of a logged-in teacher: space, feed, posting, likes, forwards, comments, images, follows. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {
	/**
	 * Each caller completes this prefix with an action name and its query.
	 */
	private static final String SPACE = "http://sns.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=";
	/**
	 * Read from the application after login. getUid is used for profile and follow queries and
	 * getCyuid for the feed list, so keep each call as it stands.
	 */
	private UserInfo user;
	private ActivityController<? extends Activity> host;
	private View tab;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		host = TestUtil.home("teacher", 4);
		user = ((EduApplication) host.get().getApplication()).getUserInfo();
		tab = TestUtil.shown(host.get()).getView();
		list = (ListView) tab.findViewById(R.id.fragment_dynamic_listview);
		// A following count of 0 means the profile has not loaded yet. Waiting on it together with
		// the ten rows covers both parts of the tab.
		TestUtil.idleUntil(() -> list.getChildCount() == 10 && !"0".equals(text(R.id.fragment_dynamic_following)));
	}

	@After
	public void tearDown() {
		host.destroy();
	}

	/**
	 * Reads a view of the whole tab. The static overload below reads inside any view, such as one
	 * feed row.
	 */
	private String text(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The feed row whose text starts with the given words. */
	private View row(String start) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.dynamic_text_count).startsWith(start)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + start);
	}

	private static JSONObject json(String url) throws Exception {
		return new JSONObject(TestUtil.get(url));
	}

	private JSONArray feeds(int page) throws Exception {
		// Returns the data array of one page of ten feeds for this user.
		return json(SPACE + "getFeedList&limit=10&page=" + page + "&uid=" + user.getCyuid()).getJSONArray("data");
	}

	/** The stand-in's record of a feed on the first page. */
	private JSONObject feed(String start) throws Exception {
		JSONArray feeds = feeds(1);
		for (int i = 0; i < feeds.length(); i++) {
			if (feeds.getJSONObject(i).getString("feed_content").startsWith(start)) {
				return feeds.getJSONObject(i);
			}
		}
		throw new AssertionError("no feed " + start);
	}

	/** A finger dragged over the view from one height to another (fractions of its height). */
	private static void drag(View view, float from, float to) {
		// Sends DOWN at from×height, five MOVEs evenly spaced 10 ms apart, then UP at to×height.
		// For example, on a 1000-pixel view from 0.8 to 0.2: down at 800, moves at 680, 560, 440,
		// 320 and 200, up at 200.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float h = view.getHeight();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * from, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, h * (from + (to - from) * i / 5), 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, h * to, 0));
	}

	/**
	 * Fills in and submits whatever dialog is latest. It returns that dialog so the caller can
	 * check whether a refused submit left it open.
	 */
	private static Dialog submitDialog(String words) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.homework_edit_comment_dialog)).setText(words);
		dialog.findViewById(R.id.homework_btn_submit_dialog).performClick();
		return dialog;
	}

	@Test
	public void showsSpaceAndFeed() throws Exception {
		JSONObject space = json(SPACE + "getUserInfo&uid=" + user.getUid());
		assertEquals("王老师", text(R.id.fragment_dynamic_name));
		assertEquals(space.getString("feed_count"), text(R.id.fragment_dynamic_dynamic));
		assertEquals(space.getString("following_count"), text(R.id.fragment_dynamic_following));
		assertEquals(space.getString("follower_count"), text(R.id.fragment_dynamic_follower));
		// Credit and unread message count are fixed values, and a non-zero count shows the red
		// badge.
		assertEquals("120", text(R.id.fragment_dynamic_usercredit));
		assertEquals("2", text(R.id.fragment_dynamic_message_textcount));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.fragment_dynamic_message_redbg).getVisibility());
		ImageView avatar = (ImageView) tab.findViewById(R.id.dynamic_head_image);
		// The avatar starts as default_avatar. Waiting until its drawable came from another
		// resource proves the loaded picture replaced it.
		TestUtil.idleUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar);

		JSONObject top = feeds(1).getJSONObject(0);
		View first = list.getChildAt(0);
		assertEquals(top.getString("uname"), text(first, R.id.dynamic_item_name));
		// Compared as a prefix after Html.fromHtml strips markup, because a forward row appends
		// its source's text after the feed's own.
		assertTrue(text(first, R.id.dynamic_text_count).startsWith(Html.fromHtml(top.getString("feed_content")).toString()));
		assertEquals("评论（" + top.getString("comment_all_count") + "）", text(first, R.id.dynamic_btn_comment));
		// a feed with a photo shows it, a forward carries its source's text
		assertEquals(View.VISIBLE, row("家长会").findViewById(R.id.dynamic_image_gridview).getVisibility());
		// A forward shows its source's author and text after "//@".
		assertTrue(text(row("说得好"), R.id.dynamic_text_count).contains("//@王老师 新学期开始了"));
		// an emoticon's text shows as its image
		Spanned lesson = (Spanned) ((TextView) row("今天的公开课").findViewById(R.id.dynamic_text_count)).getText();
		ImageSpan[] emoticons = lesson.getSpans(0, lesson.length(), ImageSpan.class);
		assertEquals(1, emoticons.length);
		// One ImageSpan covers exactly the "[haha]" text, so the emoticon shows as an image while
		// the characters stay in place.
		assertEquals("[haha]", lesson.subSequence(lesson.getSpanStart(emoticons[0]), lesson.getSpanEnd(emoticons[0])).toString());
	}

	@Test
	public void tabViewMadeAgainLoadsAgain() throws Exception {
		Fragment fragment = TestUtil.remakeView(host.get());
		ListView again = (ListView) fragment.getView().findViewById(R.id.fragment_dynamic_listview);
		// A rebuilt view must fetch the first ten feeds again without any pull.
		TestUtil.idleUntil(() -> again.getChildCount() == 10);
	}

	@Test
	public void pullUpPagesOn() throws Exception {
		// Page 1 always fills ten rows, so after one pull-up the total is ten plus whatever page 2
		// holds.
		int all = 10 + feeds(2).length();
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) tab.findViewById(R.id.dynamic_scrollview);
		// 100000 overshoots on purpose. The scroll view clamps it to the bottom, where an upward
		// drag is a pull-up.
		scroll.getRefreshableView().scrollTo(0, 100000);
		drag(scroll, 0.8f, 0.2f);
		TestUtil.idleUntil(() -> list.getChildCount() == all);
		assertEquals(all, list.getAdapter().getCount());
		// a page with nothing more keeps the list and steps the page back
		scroll.getRefreshableView().scrollTo(0, 100000);
		drag(scroll, 0.8f, 0.2f);
		// There is no change to wait for, so the test idles a fixed 500 ms and then checks the
		// count stayed the same.
		TestUtil.idleFor(500);
		assertEquals(all, list.getAdapter().getCount());
		// a pull down starts again from the first page
		scroll.getRefreshableView().scrollTo(0, 0);
		drag(scroll, 0.2f, 0.8f);
		// A pull-down reloads from page 1, so the list drops back to ten items.
		TestUtil.idleUntil(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void postsFeedWithEmoticonMentionAndPhotos() throws Exception {
		File dir = Files.createTempDirectory("photos").toFile();
		File a = new File(dir, "a.png");
		File b = new File(dir, "b.png");
		Files.copy(Paths.get("stubs/files/dynamic/photo1.png"), a.toPath());
		Files.copy(Paths.get("stubs/files/dynamic/photo2.png"), b.toPath());
		// paths is static and outlives each test, so it is cleared before only these two files are
		// listed. The provider is registered under "media" so the album reads them.
		TestUtil.Pictures.paths.clear();
		TestUtil.Pictures.paths.addAll(Arrays.asList(a.getPath(), b.getPath()));
		Robolectric.setupContentProvider(TestUtil.Pictures.class, "media");

		tab.findViewById(R.id.fragment_add_dynamic).performClick();
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		ActivityController<AddDynamicActivity> first = Robolectric.buildActivity(AddDynamicActivity.class, intent).setup();
		AddDynamicActivity add = first.get();
		EditText edit = (EditText) add.findViewById(R.id.add_dynamic_new_editext);
		edit.setText("周末去科技馆");
		// The cursor goes to the end so the emoticon is appended after the text.
		edit.setSelection(edit.length());
		// an emoticon from the first page of the panel
		add.findViewById(R.id.add_dynamic_expression).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView page = (GridView) ((ScrollLayout) add.findViewById(R.id.ScrollLayout)).getChildAt(0);
		// The panel's first page holds 24 emoticons, and item 0 inserts "[shengli]".
		assertEquals(24, page.getCount());
		page.performItemClick(page.getChildAt(0), 0, 0);
		assertEquals("周末去科技馆[shengli]", edit.getText().toString());

		// the "+" tile opens the album; its two photos go to a new posting screen, the old one closes
		GridView photos = (GridView) add.findViewById(R.id.add_dynamic_gridview);
		// With no photos picked, child 0 of the grid is the "+" tile.
		photos.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		intent = shadowOf(add).getNextStartedActivity();
		// The album is told the posting limit of 9 photos.
		assertEquals(9, intent.getIntExtra("maxnum", 0));
		ActivityController<AlbumView> albumController = Robolectric.buildActivity(AlbumView.class, intent).setup();
		AlbumView album = albumController.get();
		GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		TestUtil.idleUntil(() -> grid.getChildCount() == 2);
		grid.getChildAt(0).performClick();
		grid.getChildAt(1).performClick();
		album.findViewById(R.id.album_over).performClick();
		assertTrue(album.isFinishing());
		// Finishing the album also closes the first posting screen. The album starts a fresh one
		// that carries the typed text and the picked photos.
		assertTrue(add.isFinishing());
		// Both finished screens are run through their lifecycle to destroy, so they do not linger
		// while the second posting screen runs.
		first.pause().stop().destroy();
		albumController.pause().stop().destroy();
		intent = shadowOf(album).getNextStartedActivity();
		ActivityController<AddDynamicActivity> second = Robolectric.buildActivity(AddDynamicActivity.class, intent).setup();
		add = second.get();
		edit = (EditText) add.findViewById(R.id.add_dynamic_new_editext);
		assertEquals("周末去科技馆[shengli]", edit.getText().toString());
		GridView picked = (GridView) add.findViewById(R.id.add_dynamic_gridview);
		// Three children means the two photos plus the "+" tile after them.
		TestUtil.idleUntil(() -> picked.getChildCount() == 3);

		// @ a followed user, found by a search
		add.findViewById(R.id.add_dynamic_at).performClick();
		Intent atIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		AtActivity at = Robolectric.buildActivity(AtActivity.class, atIntent).setup().get();
		ListView friends = (ListView) at.findViewById(R.id.at_friends_list);
		TestUtil.idleUntil(() -> friends.getChildCount() > 0);
		((EditText) at.findViewById(R.id.at_search)).setText("李");
		shadowOf(Looper.getMainLooper()).idle();
		// Typing "李" filters the followed users down to one match, and tapping it finishes the
		// screen with a result.
		assertEquals(1, friends.getAdapter().getCount());
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		assertTrue(at.isFinishing());
		// Results are not delivered on their own here, so the screen's result code and intent are
		// passed back by hand.
		shadowOf(add).receiveResult(atIntent, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
		// and once more
		add.findViewById(R.id.add_dynamic_at).performClick();
		// The second @ reuses the finished screen's result instead of building a new one, so the
		// same name is appended again.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
		assertEquals("周末去科技馆[shengli]@李教研@李教研", edit.getText().toString());

		add.findViewById(R.id.add_dynamic_send).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认发布？", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.right).performClick();
		// add was reassigned above, so it cannot be used inside the lambda. This final copy can.
		AddDynamicActivity posting = add;
		TestUtil.idleUntil(posting::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		second.pause().stop().destroy();

		JSONObject top = feeds(1).getJSONObject(0);
		// Each mention is stored as an anchor with an empty href, while the emoticon stays as
		// plain bracket text.
		assertEquals("周末去科技馆[shengli]<a href=\"\">@李教研</a><a href=\"\">@李教研</a>", top.getString("feed_content"));
		// Both picked photos were uploaded as attachments.
		assertEquals(2, top.getJSONArray("attach").length());
		// the tab reloads and shows it at the top with its two photos
		TestUtil.idleUntil(() -> text(list.getChildAt(0), R.id.dynamic_text_count).startsWith("周末去科技馆"));
		GridView images = (GridView) list.getChildAt(0).findViewById(R.id.dynamic_image_gridview);
		assertEquals(View.VISIBLE, images.getVisibility());
		assertEquals(2, images.getAdapter().getCount());
	}

	@Test
	public void takesPhotoWithCamera() throws Exception {
		Robolectric.setupContentProvider(TestUtil.Pictures.class, "media");
		ActivityController<AddDynamicActivity> controller = Robolectric.buildActivity(AddDynamicActivity.class).setup();
		AddDynamicActivity add = controller.get();
		add.findViewById(R.id.add_dynamic_cammera).performClick();
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test plays the camera by copying a picture to the path from EXTRA_OUTPUT and then
		// returning RESULT_OK with no data.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// the camera can write into the folder, and the photo joins the grid before the "+" tile
		assertTrue(photo.getParentFile().isDirectory());
		Files.copy(Paths.get("stubs/files/dynamic/photo3.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		GridView photos = (GridView) add.findViewById(R.id.add_dynamic_gridview);
		TestUtil.idleUntil(() -> photos.getChildCount() == 2);
		// A taken photo is placed before the "+" tile. Only the tile shows the add icon.
		assertEquals(View.GONE, photos.getChildAt(0).findViewById(R.id.add_dynamic_image_add).getVisibility());
		assertEquals(View.VISIBLE, photos.getChildAt(1).findViewById(R.id.add_dynamic_image_add).getVisibility());
		controller.pause().stop().destroy();
	}

	@Test
	public void likesFeedOnce() throws Exception {
		View row = row("推荐一篇关于分层作业");
		assertEquals(View.GONE, row.findViewById(R.id.dynamic_item_like_list).getVisibility());
		row.findViewById(R.id.dynamic_btn_like).performClick();
		// The like shows at once in the row. The stored digg_count is awaited separately.
		assertEquals("王老师共1人", text(row, R.id.dynamic_item_like_list));
		TestUtil.idleUntil(() -> "1".equals(feed("推荐一篇").getString("digg_count")));
		assertEquals("王老师", feed("推荐一篇").getJSONArray("diggUsers").getJSONObject(0).getString("uname"));
		// a second like by the same user adds nothing
		row.findViewById(R.id.dynamic_btn_like).performClick();
		assertEquals("王老师共1人", text(row, R.id.dynamic_item_like_list));
	}

	@Test
	public void forwardsFeedWithComment() throws Exception {
		row("期中考试命题").findViewById(R.id.dynamic_btn_transmit).performClick();
		TestUtil.keyboardOpensOnMainThread(host.get());
		// An empty forward is refused and the same dialog stays latest, so the second submitDialog
		// fills that dialog again.
		Dialog dialog = submitDialog("");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		submitDialog("大家都看看");
		assertFalse(dialog.isShowing());
		TestUtil.idleUntil(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new forward tops the list as comment, then "//@" with the source's author, then the
		// source text.
		TestUtil.idleUntil(() -> text(list.getChildAt(0), R.id.dynamic_text_count).equals("大家都看看//@李教研 期中考试命题会议纪要已发到群里。"));
		JSONObject top = feeds(1).getJSONObject(0);
		assertEquals("大家都看看", top.getString("feed_content"));
		// Only the comment is stored as content, and is_repost marks the feed as a forward.
		assertEquals("1", top.getString("is_repost"));
	}

	@Test
	public void showsCommentsInline() throws Exception {
		View row = row("今天的公开课");
		ListView comments = (ListView) row.findViewById(R.id.dynamic_item_comment_list);
		row.findViewById(R.id.dynamic_btn_comment).performClick();
		TestUtil.idleUntil(() -> comments.getVisibility() == View.VISIBLE && comments.getChildCount() > 0);
		// row_id 13 is this feed. Limit 100 fetches all of its comments for the count check.
		JSONArray all = json(SPACE + "getCommentList&limit=100&row_id=13").getJSONObject("data").getJSONArray("data");
		assertEquals(all.length(), comments.getAdapter().getCount());
		assertEquals(all.getJSONObject(0).getString("content"), text(comments.getChildAt(0), R.id.comment_item_content));
		// A second tap on the comment button hides the inline list.
		row.findViewById(R.id.dynamic_btn_comment).performClick();
		assertEquals(View.GONE, comments.getVisibility());
		// opened again, then the row recycled for another feed while scrolling: it shows no comments
		row.findViewById(R.id.dynamic_btn_comment).performClick();
		TestUtil.idleUntil(() -> comments.getVisibility() == View.VISIBLE);
		// Calling getView with this row as the convert view copies how a scrolling list reuses a
		// row for another feed. The reused row must not keep the opened comments.
		list.getAdapter().getView(list.indexOfChild(row("期中考试命题")), row, list);
		assertEquals(View.GONE, comments.getVisibility());
	}

	@Test
	public void detailCommentsAndReplies() throws Exception {
		row("教研组的新学期计划").findViewById(R.id.dynamic_btn_allcount).performClick();
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		ActivityController<DynamicDetailActivity> controller = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup();
		DynamicDetailActivity detail = controller.get();
		assertEquals("李教研", ((TextView) detail.findViewById(R.id.dynamic_detail_name)).getText().toString());
		ListView comments = (ListView) detail.findViewById(R.id.dynamic_detail_comment_list);
		// The feed starts with one comment.
		TestUtil.idleUntil(() -> comments.getChildCount() == 1);

		detail.findViewById(R.id.dynamic_detail_comment).performClick();
		TestUtil.keyboardOpensOnMainThread(detail);
		Dialog dialog = submitDialog("");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		submitDialog("计划写得很细");
		// A new comment goes to the top, at index 0.
		TestUtil.idleUntil(() -> comments.getChildCount() == 2);
		assertEquals("计划写得很细", text(comments.getChildAt(0), R.id.comment_item_content));
		assertEquals("王老师", text(comments.getChildAt(0), R.id.comment_item_name));

		// a tap on the student's comment replies to it
		comments.performItemClick(comments.getChildAt(1), 1, 0);
		submitDialog("有的，下周公布");
		TestUtil.idleUntil(() -> comments.getChildCount() == 3);
		// A reply is stored as "回复@name：" followed by the text.
		assertEquals("回复@张同学：有的，下周公布", text(comments.getChildAt(0), R.id.comment_item_content));
		// the feed list shows the new count
		TestUtil.idleUntil(() -> text(row("教研组的新学期计划"), R.id.dynamic_btn_comment).equals("评论（3）"));

		detail.findViewById(R.id.dynamic_detail_back).performClick();
		assertTrue(detail.isFinishing());
		controller.pause().stop().destroy();
		// made again with no feed handed over (as after the process was killed), it just closes
		DynamicDetailActivity.setUserDynamicInfo(null);
		assertTrue(Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void showsImageFullScreen() throws Exception {
		GridView images = (GridView) row("家长会").findViewById(R.id.dynamic_image_gridview);
		images.getChildAt(0).findViewById(R.id.dynamic_item_item_image).performClick();
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		// The full-screen screen gets the photo's address through the url extra.
		assertTrue(intent.getStringExtra("url").endsWith("/files/dynamic/photo3.png"));
		DynamicImageActivity image = Robolectric.buildActivity(DynamicImageActivity.class, intent).setup().get();
		TouchImageView touch = (TouchImageView) image.findViewById(R.id.image_touch);
		TestUtil.idleUntil(() -> touch.getDrawable() != null);
		// a tap on the picture closes it
		long t = SystemClock.uptimeMillis();
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// The 500 ms idle lets delayed tap handling run before the finish is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(image.isFinishing());
	}

	@Test
	public void selectPhotoBackCloses() throws Exception {
		SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
		select.findViewById(R.id.select_camera_back).performClick();
		assertTrue(select.isFinishing());
	}

	/** The follower list as the tab opens it, loaded. */
	private ActivityController<UserFollowActivity> openFollowers(int rows) throws Exception {
		tab.findViewById(R.id.fragment_layout_follower).performClick();
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		ActivityController<UserFollowActivity> followers = Robolectric.buildActivity(UserFollowActivity.class, intent).setup();
		// The follower list is the same activity as the following list, told apart by its title.
		assertEquals("粉丝", ((TextView) followers.get().findViewById(R.id.following_layout_title)).getText().toString());
		// rows is the expected number of followers shown under the header.
		TestUtil.idleUntil(() -> shown(rows(followers.get())) == rows);
		return followers;
	}

	@SuppressWarnings("unchecked")
	private static ListView rows(Activity activity) {
		return ((PullToRefreshBase<ListView>) activity.findViewById(R.id.follow_layout_listview)).getRefreshableView();
	}

	/** The rows shown under the list's pull-down header. */
	private static int shown(ListView rows) {
		// The pull list counts its header as a child. For example, 3 children with 1 header means
		// 2 rows.
		return rows.getChildCount() - rows.getHeaderViewsCount();
	}

	private static View row(ListView rows, String name) {
		// Starts after the header views, which have no name text.
		for (int i = rows.getHeaderViewsCount(); i < rows.getChildCount(); i++) {
			if (name.equals(text(rows.getChildAt(i), R.id.follow_text_name))) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static int icon(View row, int id) {
		// Returns the resource id the drawable was created from, which tells fo_ing (followed)
		// from fo_add (not followed).
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsFollowingsAndFollowers() throws Exception {
		tab.findViewById(R.id.fragment_layout_following).performClick();
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals("following", intent.getStringExtra("type"));
		ActivityController<UserFollowActivity> following = Robolectric.buildActivity(UserFollowActivity.class, intent).setup();
		assertEquals("关注", ((TextView) following.get().findViewById(R.id.following_layout_title)).getText().toString());
		ListView rows = rows(following.get());
		JSONArray stand = json(SPACE + "getMyFollowing&page=1&limit=10&mid=" + user.getUid()).getJSONArray("data");
		TestUtil.idleUntil(() -> shown(rows) == stand.length());
		// The tab's following count matches the number of rows in the list.
		assertEquals(text(R.id.fragment_dynamic_following), String.valueOf(stand.length()));
		View researcher = row(rows, "李教研");
		assertEquals("合肥市第一中学", text(researcher, R.id.follow_text_count));
		// A followed user shows fo_ing and the friend mark.
		assertEquals(R.drawable.fo_ing, icon(researcher, R.id.btn_fo_add));
		assertEquals(View.VISIBLE, researcher.findViewById(R.id.btn_fo_friend).getVisibility());
		following.pause().stop().destroy();

		ActivityController<UserFollowActivity> followers = openFollowers(Integer.parseInt(text(R.id.fragment_dynamic_follower)));
		// A follower who is not followed back shows fo_add.
		assertEquals(R.drawable.fo_add, icon(row(rows(followers.get()), "张同学"), R.id.btn_fo_add));
		followers.pause().stop().destroy();
	}

	@Test
	public void followsAndUnfollows() throws Exception {
		int count = Integer.parseInt(text(R.id.fragment_dynamic_following));
		// Two followers are expected here, one of them not followed back.
		ActivityController<UserFollowActivity> followers = openFollowers(2);
		ListView fans = rows(followers.get());
		row(fans, "张同学").findViewById(R.id.btn_fo_add).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定加关注吗？", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.right).performClick();
		TestUtil.idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// After confirming, the row switches to fo_ing and shows the friend mark, since following
		// a follower makes them mutual.
		TestUtil.idleUntil(() -> icon(row(fans, "张同学"), R.id.btn_fo_add) == R.drawable.fo_ing);
		assertEquals(View.VISIBLE, row(fans, "张同学").findViewById(R.id.btn_fo_friend).getVisibility());
		// closing the list refreshes the tab's counts
		followers.pause().stop().destroy();
		TestUtil.idleUntil(() -> text(R.id.fragment_dynamic_following).equals(String.valueOf(count + 1)));

		followers = openFollowers(2);
		ListView again = rows(followers.get());
		row(again, "张同学").findViewById(R.id.btn_fo_add).performClick();
		confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定取消关注吗？", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.right).performClick();
		TestUtil.idleUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Unfollowing restores fo_add, and closing the list returns the count to its old value.
		TestUtil.idleUntil(() -> icon(row(again, "张同学"), R.id.btn_fo_add) == R.drawable.fo_add);
		followers.pause().stop().destroy();
		TestUtil.idleUntil(() -> text(R.id.fragment_dynamic_following).equals(String.valueOf(count)));
	}

	@Test
	public void followListPullUpEndsAfterFailures() throws Exception {
		// opened offline, its first page fails
		TestUtil.offline(true);
		tab.findViewById(R.id.fragment_layout_follower).performClick();
		ActivityController<UserFollowActivity> followers = Robolectric.buildActivity(UserFollowActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup();
		// The offline first load fails, and the loading dialog must still close.
		Dialog loading = ShadowDialog.getLatestDialog();
		TestUtil.idleUntil(() -> !loading.isShowing());
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) followers.get().findViewById(R.id.follow_layout_listview);
		// the "正在刷新…" label under the list stays until the refresh ends
		View refreshing = pull.getChildAt(pull.getChildCount() - 1);
		// a failed pull-up ends; back online, a pull-up with no first page ends too
		for (boolean off : new boolean[] { true, false }) {
			TestUtil.offline(off);
			drag(pull, 0.8f, 0.2f);
			assertEquals(View.VISIBLE, refreshing.getVisibility());
			TestUtil.idleUntil(() -> refreshing.getVisibility() == View.GONE);
		}
		followers.pause().stop().destroy();
	}
}
