/*
 * Stand-in for the VoIP engine's org.linphone.core.LinphoneCall: one call of the stand-in core.
 * The core moves it through its states from iterate(); the call keeps its media parameters, the
 * camera it sends from, whether the camera is on, and the zoom of its remote video.
 */
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall
{
	public enum State
	{
		Idle,
		OutgoingInit,
		OutgoingProgress,
		Connected,
		StreamsRunning,
		Error,
		CallEnd,
		CallReleased
	}

	final LinphoneAddress mRemoteAddress;
	State mState = State.Idle;
	LinphoneCallParams mParams;
	int mVideoDevice;
	private boolean mCameraEnabled = true;
	private long mConnectedAt = -1;
	private long mEndedAt = -1;
	private float mZoomFactor = 1f;
	private float mZoomCenterX = 0.5f;
	private float mZoomCenterY = 0.5f;

	LinphoneCall(LinphoneAddress remoteAddress, LinphoneCallParams params, int videoDevice)
	{
		mRemoteAddress = remoteAddress;
		mParams = params;
		mVideoDevice = videoDevice;
	}

	void connected()
	{
		mConnectedAt = SystemClock.elapsedRealtime();
	}

	void ended()
	{
		mEndedAt = SystemClock.elapsedRealtime();
	}

	public State getState()
	{
		return mState;
	}

	/** Seconds since the call was answered; 0 before that. */
	public int getDuration()
	{
		if (mConnectedAt < 0)
			return 0;
		long end = mEndedAt < 0 ? SystemClock.elapsedRealtime() : mEndedAt;
		return (int) ((end - mConnectedAt) / 1000);
	}

	public LinphoneCallParams getCurrentParamsCopy()
	{
		return mParams.copy();
	}

	public boolean cameraEnabled()
	{
		return mCameraEnabled;
	}

	public void enableCamera(boolean enabled)
	{
		mCameraEnabled = enabled;
	}

	/** The remote video is shown at factor times its size, centred on (cx, cy), fractions of the frame. */
	public void zoomVideo(float factor, float cx, float cy)
	{
		// Only stored here; the engine zooms the shown remote video by these values.
		mZoomFactor = factor;
		mZoomCenterX = cx;
		mZoomCenterY = cy;
	}
}
