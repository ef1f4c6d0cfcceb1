package com.ixlanix.ispy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text scrolls without end. It always counts as focused, so the marquee
 * runs in the overlay bar, whose window never takes focus.
 */
public class MarqueeTextView extends TextView
{
	public MarqueeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The marquee works only on a single line.
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the scroll without end.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * TextView starts the marquee only for a focused view, so reporting focus keeps it scrolling
	 * without the view ever taking focus.
	 */
	@Override
	public boolean isFocused()
	{
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		// Losing window focus would stop the marquee.
		if (hasWindowFocus)
			super.onWindowFocusChanged(hasWindowFocus);
	}
}
