/*
 * A subclass supplies the inner view and reports when it sits at its top or bottom; the touch
 * handling here decides when a drag counts as a pull. onInterceptTouchEvent claims a gesture once
 * it passes the touch slop in an allowed direction at an edge. onTouchEvent then updates the
 * header or footer label and, on release past four slops, calls startRefresh, which sets
 * refreshing and calls the listener. While refreshing, no pull is accepted, so the owner must call
 * onRefreshComplete.
 */
package com.iflytek.EducationCloudClient.common.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉/上拉刷新控件：包住一个可滚动的视图（getRefreshableView），在其顶端下拉或底端上拉并松开时
 * 回调监听器，直到 onRefreshComplete 为止显示“正在刷新”。布局里写在本控件下的子视图放进内部视图。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Unlike OnRefreshListener, this interface distinguishes a pull at the start from a pull at
	 * the end.
	 */
	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	protected final TextView headerView;
	protected final TextView footerView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;
	private final int touchSlop;
	// 本次拖动的起点与方向：1 下拉，-1 上拉，0 未拖动
	private float downY;
	private int pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = createLabel(context);
		footerView = createLabel(context);
		// createRefreshableView runs inside this constructor, before the subclass's own field
		// initializers run, so it may rely only on its arguments.
		refreshableView = createRefreshableView(context, attrs);
		// super.addView bypasses the override below, which would forward the view into the inner
		// view. Zero height with weight 1 lets the inner view fill the space the labels leave.
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addLoadingViews(headerView, footerView);
	}

	private TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		label.setPadding(0, padding, 0, padding);
		label.setVisibility(View.GONE);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 是否已滚到顶端，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 是否已滚到底端，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	/** 把头部和底部的提示放到内部视图的上下方 */
	protected void addLoadingViews(View header, View footer) {
		super.addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * T must be a ViewGroup, otherwise the cast throws when the layout adds children.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// 布局文件中的子视图放进内部的可刷新视图
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * Setting one kind of listener drops the other, so only one is ever called on refresh.
	 */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** 从代码开始一次下拉刷新 */
	public void setRefreshing() {
		startRefresh(true);
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	private void startRefresh(boolean fromStart) {
		refreshing = true;
		TextView label = fromStart ? headerView : footerView;
		label.setText("正在刷新…");
		label.setVisibility(View.VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Gestures are ignored during a refresh, so the content scrolls normally until
		// onRefreshComplete is called.
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// A pull starts only after the finger moves more than the slop, the mode allows that
			// edge and the subclass reports it is at that edge; downward movement is checked
			// first.
			if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
				pulling = 1;
			} else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
				pulling = -1;
			}
			break;
		}
		// Returning true takes the rest of the gesture from the child, so later events go to
		// onTouchEvent.
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pulling == 0) {
			return super.onTouchEvent(event);
		}
		TextView label = pulling > 0 ? headerView : footerView;
		// The release threshold is four slops from the down point: with a slop of 8 px, a move of
		// 33 px counts as far enough and 32 px does not.
		boolean farEnough = Math.abs(event.getY() - downY) > touchSlop * 4;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			label.setText(farEnough ? "松开刷新" : (pulling > 0 ? "下拉刷新" : "上拉加载更多"));
			label.setVisibility(View.VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
			if (farEnough) {
				startRefresh(pulling > 0);
			} else {
				label.setVisibility(View.GONE);
			}
			pulling = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			label.setVisibility(View.GONE);
			pulling = 0;
			break;
		}
		return true;
	}
}
