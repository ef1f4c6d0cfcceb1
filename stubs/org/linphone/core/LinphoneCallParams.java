/*
 * Stand-in for the VoIP engine's org.linphone.core.LinphoneCallParams: the media a call carries
 * (here whether it carries video).
 */
package org.linphone.core;

public class LinphoneCallParams
{
	private boolean mVideoEnabled;

	LinphoneCallParams(boolean videoEnabled)
	{
		mVideoEnabled = videoEnabled;
	}

	LinphoneCallParams copy()
	{
		return new LinphoneCallParams(mVideoEnabled);
	}

	public boolean getVideoEnabled()
	{
		return mVideoEnabled;
	}

	public void setVideoEnabled(boolean enabled)
	{
		mVideoEnabled = enabled;
	}
}
