/*
 * Stand-in for the VoIP engine's video window (org.linphone.mediastream.video.AndroidVideoWindowImpl):
 * holds the surface that shows the remote video and the one that shows the camera preview, and
 * tells its listener when each is ready to draw on (it has a size) and when it is gone. The real
 * engine renders into them; the stand-in core only keeps the window it is given.
 */
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AndroidVideoWindowImpl
{
	public interface VideoWindowListener
	{
		void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

		void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

		void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

		void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
	}

	private SurfaceView mRenderingSurface;
	private SurfaceView mPreviewSurface;
	private VideoWindowListener mListener;

	private final SurfaceHolder.Callback mRenderingCallback = new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			// nothing can be drawn before the surface has its size: see surfaceChanged
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			VideoWindowListener listener = mListener;
			if (listener != null)
				listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, mRenderingSurface);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			VideoWindowListener listener = mListener;
			if (listener != null)
				listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
		}
	};

	private final SurfaceHolder.Callback mPreviewCallback = new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			// nothing can be drawn before the surface has its size: see surfaceChanged
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			VideoWindowListener listener = mListener;
			if (listener != null)
				listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, mPreviewSurface);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			VideoWindowListener listener = mListener;
			if (listener != null)
				listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
		}
	};

	public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface, VideoWindowListener listener)
	{
		mRenderingSurface = renderingSurface;
		mPreviewSurface = previewSurface;
		mListener = listener;
		mRenderingSurface.getHolder().addCallback(mRenderingCallback);
		mPreviewSurface.getHolder().addCallback(mPreviewCallback);
	}

	/** Lets go of both surfaces; the listener hears nothing more. */
	public void release()
	{
		mListener = null;
		mRenderingSurface.getHolder().removeCallback(mRenderingCallback);
		mPreviewSurface.getHolder().removeCallback(mPreviewCallback);
		mRenderingSurface = null;
		mPreviewSurface = null;
	}
}
