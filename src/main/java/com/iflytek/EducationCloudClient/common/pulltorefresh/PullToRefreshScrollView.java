/*
 * Adapts a ScrollView to the pull-to-refresh base. A pull from the top is allowed when the view is
 * unscrolled, and a pull from the bottom when the end of its single child is on screen.
 */
package com.iflytek.EducationCloudClient.common.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉/上拉刷新的 ScrollView，布局里写的唯一子视图放在其中。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		// With child height 1500, view height 600 and scrollY 900, the test is 1500 <= 1500, so
		// the view is ready. Having no child counts as ready.
		return child == null || child.getHeight() <= scrollView.getScrollY() + scrollView.getHeight();
	}
}
