/*
 * Stand-in for the VoIP engine's org.linphone.core.PayloadType: one codec of the stand-in core's
 * catalogue (mime type and clock rate) and whether it is offered in calls.
 */
package org.linphone.core;

public class PayloadType
{
	final String mMime;
	final int mRate;
	boolean mEnabled = true;

	PayloadType(String mime, int rate)
	{
		mMime = mime;
		mRate = rate;
	}

	@Override
	public String toString()
	{
		return mMime + "/" + mRate + (mEnabled ? "" : " (disabled)");
	}
}
