package com.ixlanix.ispy.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows one icon per page of a ViewPager, in a row, and marks the current page: its icon is
 * selected and fully opaque, the others are dimmed.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator, ViewPager.OnPageChangeListener
{
	static final float UNSELECTED_ALPHA = 0.4f;

	ViewPager mViewPager;

	public IconPageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	@Override
	public void setViewPager(ViewPager _view)
	{
		PagerAdapter adapter = _view.getAdapter();
		// The icons come from the adapter, so it must be set on the pager first.
		if (adapter == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");

		mViewPager = _view;
		// This replaces any page change listener already set on the pager with this indicator.
		_view.setOnPageChangeListener(this);

		removeAllViews();
		// The cast throws ClassCastException unless the adapter also implements IconPagerAdapter,
		// so that is a precondition of binding.
		IconPagerAdapter iconAdapter = (IconPagerAdapter)adapter;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			ImageView icon = new ImageView(getContext());
			int resId = iconAdapter.getIconResId(i);
			// With id 0 the view is still added, so child i always stands for page i.
			if (resId != 0)
				icon.setImageResource(resId);
			addView(icon);
		}
		// Marks the pager's current page now, because onPageSelected only reports later changes.
		setCurrentItem(_view.getCurrentItem());
	}

	void setCurrentItem(int _item)
	{
		// An index outside the children leaves every icon dimmed to UNSELECTED_ALPHA.
		for (int i = 0; i < getChildCount(); i++)
		{
			boolean selected = (i == _item);
			getChildAt(i).setSelected(selected);
			getChildAt(i).setAlpha(selected ? 1.0f : UNSELECTED_ALPHA);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		setCurrentItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
