package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.linphone.core.LinphoneCall;

/**
 * Helpers of the call screens.
 */
public final class CFmcUtils
{
	private CFmcUtils()
	{
	}

	/** True once the call is answered (Connected or StreamsRunning); false for none. */
	public static boolean isCallEstablished(LinphoneCall call)
	{
		if (call == null)
			return false;

		LinphoneCall.State state = call.getState();
		return state == LinphoneCall.State.Connected || state == LinphoneCall.State.StreamsRunning;
	}

	/** A first back press (no repeat) shows the home screen and leaves the call running; other keys are not handled. */
	public static boolean onKeyBackGoHome(Activity activity, int keyCode, KeyEvent event)
	{
		// A repeat count of 0 skips the auto-repeats of a held back key.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0)
			return false;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		activity.startActivity(intent);
		// True tells the caller the key is handled, so the activity stays and the call keeps
		// running.
		return true;
	}
}
