/*
 * Wraps the platform ScaleGestureDetector so callers work with CompatibilityScaleGestureListener.
 * Touch events pass straight through, and each platform onScale is forwarded to the listener
 * together with this wrapper, whose getScaleFactor reads the platform value.
 */
package com.ixlanix.ispy.compatibility;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector of the video screens, over android.view.ScaleGestureDetector.
 */
public class CompatibilityScaleGestureDetector
{
	private ScaleGestureDetector mDetector;
	private CompatibilityScaleGestureListener mListener;

	public CompatibilityScaleGestureDetector(Context context, CompatibilityScaleGestureListener listener)
	{
		mListener = listener;
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// Read once; after destroy() onScale returns false without calling anyone.
				CompatibilityScaleGestureListener l = mListener;
				return l != null && l.onScale(CompatibilityScaleGestureDetector.this);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		return mDetector.onTouchEvent(event);
	}

	public float getScaleFactor()
	{
		return mDetector.getScaleFactor();
	}

	/** The listener hears nothing more. */
	public void destroy()
	{
		mListener = null;
	}
}
