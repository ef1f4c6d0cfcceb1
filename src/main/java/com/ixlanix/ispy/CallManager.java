package com.ixlanix.ispy;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * Call operations of the video screens.
 */
public class CallManager
{
	private static CallManager instance;

	public static synchronized CallManager getInstance()
	{
		if (instance == null)
			instance = new CallManager();
		return instance;
	}

	private CallManager()
	{
	}

	/**
	 * Re-negotiates the current call with its own parameters, so that a change of camera or of
	 * preview surface reaches it. Without a call nothing happens.
	 */
	public void updateCall()
	{
		// Needs a running manager; getLc throws after destroy.
		LinphoneCore lc = CFmcManager.getLc();
		LinphoneCall call = lc.getCurrentCall();
		if (call == null)
			return;

		// Null parameters keep the call's own parameters.
		lc.updateCall(call, null);
	}
}
