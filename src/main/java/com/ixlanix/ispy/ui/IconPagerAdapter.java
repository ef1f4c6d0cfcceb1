package com.ixlanix.ispy.ui;

/**
 * A pager adapter that gives an icon for each page, for IconPageIndicator.
 */
public interface IconPagerAdapter
{
	/** Drawable resource id of the icon for the page at index, or 0 for none. */
	int getIconResId(int index);
}
