package com.ixlanix.ispy.compatibility;

/**
 * Hears the pinch of a CompatibilityScaleGestureDetector.
 */
public interface CompatibilityScaleGestureListener
{
	/** detector.getScaleFactor() is the change since the last call; true when the change was used. */
	boolean onScale(CompatibilityScaleGestureDetector detector);
}
