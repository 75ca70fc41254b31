/*
 * Adapts a ListView to the pull-to-refresh base. It builds the inner list, moves the base's header
 * loading view into the list as a non-selectable header row, and tells the base when the list is
 * scrolled fully to its top or bottom so a pull may start. setAdapter and setOnItemClickListener
 * pass straight through to the inner list.
 */
package com.iflytek.EducationCloudClient.common.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView。下拉提示是列表唯一的头部视图，所以列表项的位置从 1 开始。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Giving the list the platform id android.R.id.list lets it be found by that id in the
		// view tree.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addLoadingViews(View header, View footer) {
		// The header is wrapped in a FrameLayout and added as a list header with isSelectable
		// false, so it scrolls with the items and cannot be clicked.
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(header);
		getRefreshableView().addHeaderView(frame, null, false);
		// Because the header now lives inside the list, the base receives a hidden, empty View in
		// its place, while the footer is passed on unchanged.
		View none = new View(getContext());
		none.setVisibility(View.GONE);
		super.addLoadingViews(none, footer);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		// Ready only when the first row is showing and its top is not above the top padding. With
		// paddingTop 8, a child top of 8 is ready and a top of 3 is not. An empty list is always
		// ready.
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		int count = listView.getChildCount();
		// getCount includes header rows. Ready when the last row is visible and its bottom sits
		// inside the bottom padding: with height 800 and paddingBottom 10, a bottom of 790 is
		// ready and 795 is not. An empty list is always ready.
		return count == 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
