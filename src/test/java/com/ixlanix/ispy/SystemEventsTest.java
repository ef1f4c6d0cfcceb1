package com.ixlanix.ispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;

/** System events: GSM calls, connectivity, battery, media buttons, the channel notification. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest extends AppTestBase
{
	final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Reads a private boolean field declared on _c. Pass null as _o for a static field.
	 */
	static boolean flag(Class<?> _c, Object _o, String _name) throws Exception
	{
		Field f = _c.getDeclaredField(_name);
		f.setAccessible(true);
		return f.getBoolean(_o);
	}

	void battery(int _level, int _plugged)
	{
		// A scale of 100 makes the level a percentage, so 19 means 19 %.
		mApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, _level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, _plugged));
		idle();
	}

	/** A media button as the platform sends it: an ordered broadcast. */
	void media(int _action, int _key)
	{
		// Ordered, as the platform sends media buttons, so a receiver can abort it.
		mApp.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(_action, _key)), null);
		idle();
	}

	void micIs(Enum.MIC_STATUS _status)
	{
		waitFor("the mic " + _status, () -> mActivity.mMicStatus == _status);
	}

	void phone(String _state)
	{
		mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, _state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "01055550100"));
		idle();
	}

	/** The connectivity broadcast as NetworkManager gets it (the main screen's own receiver reconnects: see ReconnectTest). */
	void network(NetworkInfo _active)
	{
		ConnectivityManager cm = (ConnectivityManager)mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(_active);
		// Addressed to NetworkManager only, so the main screen's receiver does not reconnect here.
		// No active network also sets EXTRA_NO_CONNECTIVITY.
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setClass(mApp, NetworkManager.class)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, _active == null));
		idle();
	}

	@Test
	public void systemEventsReachTheCallTheFloorAndTheNotification() throws Exception
	{
		loggedIn("kim", "kim1234");
		SettingsTest.in1001(this);

		// the channel notification reopens the main screen
		NotificationManager nm = (NotificationManager)mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// 1234 is the id of the channel notification.
		Notification n = shadowOf(nm).getNotification(1234);
		assertEquals("All Staff" + mActivity.getString(R.string.ptt_msg0045), shadowOf(n).getContentText().toString());
		assertEquals(CFmcActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// FLAG_NO_CLEAR keeps the notification from being dismissed by clearing.
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);

		// low battery: below 20 % unplugged, once per change
		ShadowSoundPool sound = shadowOf(CFmcActivity.mBGM.mSoundPool);
		// 50 → 19 unplugged plays once. 19 again is no change, and 18 while plugged plays nothing.
		// 17 unplugged plays the second time.
		battery(50, 0);
		battery(19, 0);
		waitFor("the low battery sound", () -> sound.wasResourcePlayed(R.raw.lowbattery));
		battery(19, 0);
		battery(18, BatteryManager.BATTERY_PLUGGED_AC);
		battery(17, 0);
		waitFor("the second low battery sound", () -> sound.getResourcePlaybacks(R.raw.lowbattery).size() >= 2);
		// Gives a late extra playback time to show up before the count of 2 is checked.
		Thread.sleep(200);
		assertEquals(2, sound.getResourcePlaybacks(R.raw.lowbattery).size());

		// media buttons: releases of hook, next and previous each work the floor
		media(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
		// A press alone does nothing. Only the release works the floor.
		assertEquals(Enum.MIC_STATUS.ready_possible, mActivity.mMicStatus);
		media(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
		micIs(Enum.MIC_STATUS.using_me);
		// Each release toggles the floor, whichever of the three keys it is.
		media(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
		micIs(Enum.MIC_STATUS.ready_possible);
		media(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		micIs(Enum.MIC_STATUS.using_me);
		LinphoneCore lc = CFmcManager.getLc();
		// Holding the floor means one call is running.
		waitFor("kim's call", () -> lc.getCallsNb() == 1);

		// a GSM call rings during the PTT call: GSM is busy; this platform refuses to end the GSM
		// call, so no missed-call notification, and the PTT call goes on
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(flag(CFmcManager.class, null, "mGsmIdle"));
		// 99 is the missed-call notification, absent because the GSM call was not ended.
		assertNull(shadowOf(nm).getNotification(99));
		assertEquals(1, lc.getCallsNb());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(flag(CFmcManager.class, null, "mGsmIdle"));

		// connectivity reaches the VoIP core
		network(null);
		// A null active network makes the VoIP core unreachable.
		assertFalse(flag(LinphoneCore.class, lc, "mNetworkReachable"));
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(flag(LinphoneCore.class, lc, "mNetworkReachable"));
	}
}
