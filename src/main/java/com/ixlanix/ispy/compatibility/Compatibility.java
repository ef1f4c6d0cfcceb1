package com.ixlanix.ispy.compatibility;

import android.content.Context;

/**
 * Gives the screens the gesture detectors of this platform.
 */
public class Compatibility
{
	public static CompatibilityScaleGestureDetector getScaleGestureDetector(Context context, CompatibilityScaleGestureListener listener)
	{
		// Each call makes a new detector over android.view.ScaleGestureDetector for the given
		// listener.
		return new CompatibilityScaleGestureDetector(context, listener);
	}
}
