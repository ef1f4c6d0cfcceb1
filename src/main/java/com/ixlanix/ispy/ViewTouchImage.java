/*
 * Displays a bitmap fitted and centred in the view, and lets the user pan it with one finger and
 * pinch-zoom it between the fitted scale and MAX_ZOOM times that. fitImage recomputes the fit and
 * resets the matrix whenever a new bitmap is set or the view's size changes. onTouchEvent keeps
 * mMatrix as the live transform and mSavedMatrix as the one captured when a gesture starts. Each
 * move rebuilds mMatrix from the saved one, so changes do not pile up across events.
 */
package com.ixlanix.ispy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view that fits its bitmap to the view, then zooms with two fingers (between the fitted
 * size and MAX_ZOOM times it) and moves the image with one.
 */
public class ViewTouchImage extends ImageView
{
	static final float MAX_ZOOM = 4.0f;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	Matrix mMatrix = new Matrix();
	Matrix mSavedMatrix = new Matrix();
	int mMode = NONE;
	PointF mStart = new PointF();
	PointF mMid = new PointF();
	float mStartDist = 1f;
	/**
	 * Fit scale set by fitImage, used as the lower bound of zoom.
	 */
	float mMinScale = 1f;

	public ViewTouchImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Scales the image to fit the view and centres it. */
	void fitImage()
	{
		Drawable d = getDrawable();
		// Before layout the size is 0 and nothing is done; onSizeChanged calls fitImage again once
		// the view is sized.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;

		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// Example: a 1080x1920 view and a 2000x1000 bitmap give min(0.54, 1.92) = 0.54, so the
		// image becomes 1080x540 and is moved down by (1920-540)/2 = 690.
		mMinScale = Math.min(getWidth() / dw, getHeight() / dh);

		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2, (getHeight() - dh * mMinScale) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (getDrawable() == null)
			return false;

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mSavedMatrix.set(mMatrix);
				mStart.set(event.getX(), event.getY());
				mMode = DRAG;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				mStartDist = spacing(event);
				// fingers too close together give no usable distance
				if (mStartDist > 10f)
				{
					mSavedMatrix.set(mMatrix);
					mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					mMode = ZOOM;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (mMode == DRAG)
				{
					mMatrix.set(mSavedMatrix);
					mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
				}
				else if (mMode == ZOOM && event.getPointerCount() >= 2)
				{
					float[] values = new float[9];
					mSavedMatrix.getValues(values);
					// Example: a saved scale of 0.54 with the fingers twice as far apart as at the
					// start gives 1.08; the clamp keeps the result between 0.54 and 2.16 (0.54 x
					// 4).
					float scale = values[Matrix.MSCALE_X] * spacing(event) / mStartDist;
					scale = Math.max(mMinScale, Math.min(scale, mMinScale * MAX_ZOOM));

					mMatrix.set(mSavedMatrix);
					// The factor is relative to the saved matrix and is applied around the
					// fingers' midpoint taken at the gesture start.
					float factor = scale / values[Matrix.MSCALE_X];
					mMatrix.postScale(factor, factor, mMid.x, mMid.y);
				}
				setImageMatrix(mMatrix);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				mMode = NONE;
				break;
		}
		return true;
	}

	float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}
}
