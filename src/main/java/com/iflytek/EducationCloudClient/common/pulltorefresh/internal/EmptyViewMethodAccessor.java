/*
 * Pairs a public empty-view setter with a second, internal setter that implementers must also
 * provide.
 */
package com.iflytek.EducationCloudClient.common.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);
}
