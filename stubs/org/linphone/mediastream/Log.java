/*
 * Stand-in for the VoIP engine's logger (org.linphone.mediastream.Log): writes through
 * android.util.Log.
 */
package org.linphone.mediastream;

public final class Log
{
	private static final String TAG = "mediastream";

	private Log()
	{
	}

	public static void i(String message)
	{
		android.util.Log.i(TAG, message);
	}
}
