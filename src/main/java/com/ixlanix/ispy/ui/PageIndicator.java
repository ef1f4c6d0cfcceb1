package com.ixlanix.ispy.ui;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is on screen.
 */
public interface PageIndicator
{
	/** Binds the indicator to a pager whose adapter is already set. */
	void setViewPager(ViewPager _view);
}
