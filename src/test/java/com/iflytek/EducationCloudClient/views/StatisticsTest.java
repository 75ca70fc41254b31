/*
 * Starts each statistics activity on its own and checks the rankings, notification, city rate and
 * facility usage figures they show once their data arrives. Every activity comes from `start`,
 * which records its controller in `started` so `destroy` can end it after each test. Data loads
 * asynchronously, so each test first waits through `TestUtil.idleUntil` on a count or label and
 * only then asserts. Two tests also tap buttons and check which activity is started next or which
 * page and tab become current.
 */
package com.iflytek.EducationCloudClient.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.TestUtil;
import com.iflytek.EducationCloudClient.models.RegulationModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The statistics screens, each started as the app starts it, against the stand-in's track records. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	/**
	 * Controllers in start order, so the teardown can end every screen a test opened.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	private <T extends Activity> T start(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type, new Intent()).setup();
		started.add(controller);
		return controller.get();
	}

	/** The screens stay registered on the shared EventBus until destroyed. */
	@After
	public void destroy() {
		// Each controller is taken through pause, stop and destroy in lifecycle order.
		for (ActivityController<?> c : started) c.pause().stop().destroy();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void hubShowsRankingsAndOpensItsScreens() throws Exception {
		RegulationStatView hub = start(RegulationStatView.class);
		final ListAdapter contribution = ((ListView) hub.findViewById(R.id.rstv_lv_contribution)).getAdapter();
		final ListAdapter usage = ((ListView) hub.findViewById(R.id.rstv_lv_usage)).getAdapter();
		// Both rankings are waited on, because they fill separately and either could arrive last.
		TestUtil.idleUntil(() -> contribution.getCount() == 5 && usage.getCount() == 5);
		// Each adapter item is already a formatted string: rank, city, two spaces, then a count
		// with 个 for contributions or 次 for usage.
		assertEquals("NO.1 合肥市  25个", contribution.getItem(0));
		assertEquals("NO.5 阜阳市  3个", contribution.getItem(4));
		assertEquals("NO.1 合肥市  28次", usage.getItem(0));
		assertEquals("NO.2 蚌埠市  24次", usage.getItem(1));

		hub.findViewById(R.id.rstv_btn_space).performClick();
		// The hub only starts the next screen; `getNextStartedActivity` reads the start it
		// recorded.
		assertEquals(SpaceEstablishView.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.rstv_btn_facility).performClick();
		assertEquals(FacilityUsageView.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void teachingNotificationShowsTopThreeOfTheLast30Days() throws Exception {
		final TeachingNotificationView view = start(TeachingNotificationView.class);
		// Only the third facility entry is waited for; the other labels are asserted as already
		// filled once it is.
		TestUtil.idleUntil(() -> text(view, R.id.tnv_tv_facilityNo3).startsWith("NO.3 "));
		assertEquals("NO.1 合肥市", text(view, R.id.tnv_tv_contributionNo1));
		assertEquals("NO.2 安庆市", text(view, R.id.tnv_tv_contributionNo2));
		assertEquals("NO.3 芜湖市", text(view, R.id.tnv_tv_contributionNo3));
		assertEquals("NO.1 语文", text(view, R.id.tnv_tv_usageNo1));
		assertEquals("NO.3 数学", text(view, R.id.tnv_tv_usageNo3));
		assertEquals("NO.1 合肥市", text(view, R.id.tnv_tv_establishNo1));
		assertEquals("NO.2 芜湖市", text(view, R.id.tnv_tv_establishNo2));
		assertEquals("NO.1 电子白板", text(view, R.id.tnv_tv_facilityNo1));
	}

	@Test
	public void spaceEstablishShowsEachCityWithItsRatesAsBars() throws Exception {
		SpaceEstablishView view = start(SpaceEstablishView.class);
		final ListView list = (ListView) view.findViewById(R.id.sev_lv_cityList);
		TestUtil.idleUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("合肥市", ((RegulationModel) list.getAdapter().getItem(0)).getCityName());
		// The row is built through the adapter without being attached, so the bars reflect what
		// the adapter sets for the city at position 2.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("蚌埠市", ((TextView) row.findViewById(R.id.seiv_tv_cityName)).getText().toString());
		assertEquals(333, ((ProgressBar) row.findViewById(R.id.seiv_pb_establishRate)).getProgress());
		assertEquals(167, ((ProgressBar) row.findViewById(R.id.seiv_pb_activeRate)).getProgress());
	}

	@Test
	public void facilityUsageShowsMonthAndWeekPages() throws Exception {
		final FacilityUsageView view = start(FacilityUsageView.class);
		// Both pages are inflated up front, so the month figures (`fuv0`) and the week figures
		// (`fuv1`) are checked without switching tabs.
		TestUtil.idleUntil(() -> text(view, R.id.fuv0_tv_useTime).endsWith("小时") && text(view, R.id.fuv1_tv_useTime).endsWith("小时"));
		assertEquals("9", text(view, R.id.fuv0_tv_internetNum));
		assertEquals("14", text(view, R.id.fuv0_tv_useNum));
		assertEquals("90%", text(view, R.id.fuv0_tv_useFrequency));
		assertEquals("1.5小时", text(view, R.id.fuv0_tv_useTime));
		assertEquals("87", text(view, R.id.fuv0_tv_downloadNum));
		assertEquals("5", text(view, R.id.fuv1_tv_internetNum));
		assertEquals("6", text(view, R.id.fuv1_tv_useNum));
		assertEquals("50%", text(view, R.id.fuv1_tv_useFrequency));
		assertEquals("1.1小时", text(view, R.id.fuv1_tv_useTime));
		assertEquals("40", text(view, R.id.fuv1_tv_downloadNum));

		// Switching tabs moves the pager to page 1 and disables the selected tab while re-enabling
		// the other one.
		view.findViewById(R.id.fuv_btn_tab1).performClick();
		assertEquals(1, ((ViewPager) view.findViewById(R.id.fuv_vp_viewPager)).getCurrentItem());
		assertTrue(view.findViewById(R.id.fuv_btn_tab0).isEnabled());
		assertFalse(view.findViewById(R.id.fuv_btn_tab1).isEnabled());
	}
}
