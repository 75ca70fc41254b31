package com.iflytek.EducationCloudClient.common.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Contract for a loading header: one drawable, a typeface, and separate labels for pulling,
 * release-to-refresh, refreshing and last-updated text.
 */
public interface ILoadingLayout {
	
	/**
	 * Set the Drawable to be used for the Loading animation.
	 * 
	 * @param imageDrawable - Drawable to be used
	 */
	public void setLoadingDrawable(Drawable imageDrawable);
	
	/**
	 * Sets the label that is shown when the user is pulling the View, but has
	 * not pulled far enough to refresh.
	 * 
	 * @param pullLabel - CharSequence to display
	 */
	public void setPullLabel(CharSequence pullLabel);
	
	/**
	 * Sets the label that is shown while the View is refreshing.
	 * 
	 * @param refreshingLabel - CharSequence to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);
	
	/**
	 * Sets the label that is shown when user has pulled beyond the point where it
	 * will refresh
	 * 
	 * @param releaseLabel - CharSequence to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Sets the last-updated text; unlike the three state labels above, it is not tied to one pull
	 * state.
	 */
	public void setLastUpdatedLabel(CharSequence charSequence);
	
	/**
	 * Sets the Typeface used for the labels.
	 * 
	 * @param typeface - Typeface to be used
	 */
	public void setTextTypeface(Typeface typeface);
}
