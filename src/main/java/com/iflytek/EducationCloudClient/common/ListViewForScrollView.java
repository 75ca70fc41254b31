/*
 * Replaces the height spec the ListView gets, so that measuring counts every row.
 */
package com.iflytek.EducationCloudClient.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的 ListView：高度取全部列表项，不自己滚动
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that a MeasureSpec's size bits can hold; with
		// AT_MOST, the list sizes itself to the total height of its rows.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
