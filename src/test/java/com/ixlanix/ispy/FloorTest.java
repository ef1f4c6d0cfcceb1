/*
 * Checks the push-to-talk floor flow of the main activity against the test server, with a
 * SecondUser session that joins channels, takes or yields the floor and waits for broadcast
 * packets. The helpers inject input the way the app receives it: touches on the PTT button,
 * volume-up keys, earphone-key broadcasts and BTM_Event_onPTTButton. They then poll mMicStatus,
 * the current call number and toasts. micGain reads the Linphone core's private microphone gain by
 * reflection, so each state's gain can be asserted. The tests set and assert static state of
 * CFmcActivity, namely the entered channel, the reconnect flag and storage settings.
 */
package com.ixlanix.ispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE_WITH_NOTICE;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_GET_THE_FLOOR;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_HISTORY;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_LEAVING_WITH_NOTICE;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_YIELD_THE_FLOOR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floor, the wake-up call, the entrance with notice. */
@RunWith(RobolectricTestRunner.class)
public class FloorTest extends AppTestBase
{
	void inAllStaff()
	{
		loggedIn("kim", "kim1234");
		// After login the app enters channel 1001 by itself; the test waits on the static channel
		// code, not on a view.
		waitFor("re-entry of All Staff", () -> "1001".equals(CFmcActivity.mNowEnterChannel));
	}

	View row(String _code)
	{
		// The row view is inflated fresh from the adapter so that its tagged children can be found
		// and clicked; a missing code throws AssertionError and fails the test.
		for (int i = 0; i < mActivity.mChannelsListAdapter.getCount(); i++)
			if (mActivity.mChannelsListAdapter.getItem(i).getCode().equals(_code))
				return mActivity.mChannelsListAdapter.getView(i, null, mActivity.mChannelsListView.getRefreshableView());
		throw new AssertionError("no row " + _code);
	}

	void touch(int _action)
	{
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same moment, and the point 10,10 lies inside the
		// button.
		mActivity.mBtnPTT.dispatchTouchEvent(MotionEvent.obtain(t, t, _action, 10, 10, 0));
	}

	void key(boolean _down)
	{
		KeyEvent e = new KeyEvent(_down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
		// The volume-up key goes straight to the activity's onKeyDown or onKeyUp, skipping view
		// dispatch.
		if (_down)
			mActivity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, e);
		else
			mActivity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, e);
	}

	void earphone(int _type)
	{
		// In toggle mode, type 0 takes the floor and type 2 yields it.
		mActivity.sendBroadcast(new Intent(CFmcActivity.ACTION_EARPHONE_KEY_EVENT).putExtra("type", _type));
	}

	void waitMic(Enum.MIC_STATUS _status)
	{
		waitFor(_status.name(), () -> mActivity.mMicStatus == _status);
	}

	boolean toast(int _res, String _suffix)
	{
		// _suffix is added after the resource text, as with a server code such as " (409)".
		return (mActivity.getString(_res) + _suffix).equals(ShadowToast.getTextOfLatestToast());
	}

	/** One press takes the floor in All Staff, with its call; the release yields it. */
	void talk(Runnable _press, Runnable _release)
	{
		_press.run();
		waitMic(Enum.MIC_STATUS.using_me);
		assertEquals("1001", mActivity.mCurrentCallNumber);
		_release.run();
		// Both conditions are needed: the status returns before the call number is cleared when
		// the call ends.
		waitFor("floor yielded", () -> mActivity.mMicStatus == Enum.MIC_STATUS.ready_possible && mActivity.mCurrentCallNumber.isEmpty());
	}

	static float micGain() throws Exception
	{
		// The field is private in LinphoneCore, so it is opened with setAccessible and read from
		// the core that CFmcManager.getLc returns; if the field is absent, getDeclaredField
		// throws.
		java.lang.reflect.Field f = org.linphone.core.LinphoneCore.class.getDeclaredField("mMicrophoneGain");
		f.setAccessible(true);
		return f.getFloat(CFmcManager.getLc());
	}

	@Test
	public void everyPttInputTakesAndYieldsTheFloor() throws Exception
	{
		inAllStaff();
		// try-with-resources closes the second session when the block ends, even on failure.
		try (SecondUser lee = new SecondUser(mPorts[0], "token-lee-0002"))
		{
			// The second session must be in channel 1001 to receive the floor broadcasts awaited
			// below.
			lee.send(new PK_REQ_CHANNEL_ENTRANCE("1001", "N"));
			lee.await("PK_RES_CHANNEL_ENTRANCE");

			// press-to-talk: the button held
			touch(MotionEvent.ACTION_DOWN);
			// The touch sets request at once, before the server answers.
			assertEquals(Enum.MIC_STATUS.request, mActivity.mMicStatus);
			waitMic(Enum.MIC_STATUS.using_me);
			assertTrue(lee.await("PK_BROADCAST_GET_THE_FLOOR").contains("\"speakerid\":\"kim\""));
			assertEquals(mActivity.getString(R.string.ptt_msg0132),
					((TextView)mActivity.mSpeakerLL.getChildAt(0).findViewWithTag("name")).getText().toString());
			// While this user talks the gain is 0, against -10 while another speaker holds the
			// floor.
			assertEquals(0f, micGain(), 0f);
			assertEquals(R.drawable.mic_using_me, shadowOf(mActivity.mBtnPTT.getDrawable()).getCreatedFromResId());
			touch(MotionEvent.ACTION_UP);
			waitMic(Enum.MIC_STATUS.ready_possible);
			lee.await("PK_BROADCAST_YIELD_THE_FLOOR");
			assertEquals(0, mActivity.mSpeakerLL.getChildCount());
			// Yielding the floor also ends the call, leaving none in the core.
			assertEquals(0, CFmcManager.getLc().getCallsNb());

			talk(() -> key(true), () -> key(false));
			talk(() -> mActivity.BTM_Event_onPTTButton(true), () -> mActivity.BTM_Event_onPTTButton(false));

			// toggle mode: each press takes or yields the floor, and key releases do nothing
			CFmcActivity.mStorage.setPressTalkOn(false);
			talk(() -> mActivity.mBtnPTT.performClick(), () -> mActivity.mBtnPTT.performClick());
			// The first press is a key down and up; the up is ignored, so the floor stays held
			// until the next key down yields it.
			talk(() -> { key(true); key(false); }, () -> key(true));
			talk(() -> earphone(0), () -> earphone(2));
			// In toggle mode press and release both pass true.
			talk(() -> mActivity.BTM_Event_onPTTButton(true), () -> mActivity.BTM_Event_onPTTButton(true));
		}
	}

	@Test
	public void anotherSpeakerAndAdminTakeoverWithLocation() throws Exception
	{
		inAllStaff();
		// Location permission, an enabled network provider with a last known fix and the GPS
		// setting together let the floor request carry coordinates, which the history check at the
		// end looks for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(37.5665);
		here.setLongitude(126.978);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		CFmcActivity.mStorage.setGPSOn(true);
		try (SecondUser lee = new SecondUser(mPorts[0], "token-lee-0002"))
		{
			lee.send(new PK_REQ_CHANNEL_ENTRANCE("1001", "N"));
			lee.await("PK_RES_CHANNEL_ENTRANCE");
			// The second session takes the floor first, so this user starts as a listener.
			lee.send(new PK_REQ_CHANNEL_GET_THE_FLOOR("1001", "", ""));
			// the channel admin hears Lee muted and may take the floor
			waitMic(Enum.MIC_STATUS.using_other_possible);
			View speaker = mActivity.mSpeakerLL.getChildAt(0);
			assertEquals("Lee Jiwon", ((TextView)speaker.findViewWithTag("name")).getText().toString());
			waitFor("Lee's picture", () -> ((ImageView)speaker.findViewWithTag("image")).getDrawable() != null);
			assertEquals("1001", mActivity.mCurrentCallNumber);
			assertEquals(-10f, micGain(), 0f);
			waitFor("muted call running", () -> CFmcManager.getLc().getCurrentCall() != null
					&& CFmcManager.getLc().getCurrentCall().getState() == org.linphone.core.LinphoneCall.State.StreamsRunning);

			touch(MotionEvent.ACTION_DOWN);
			waitMic(Enum.MIC_STATUS.using_me);
			// Taking the floor from another speaker is announced as a change of speaker, carrying
			// this user's id.
			assertTrue(lee.await("PK_BROADCAST_CHANGE_SPEAKER").contains("\"id\":\"kim\""));
			assertEquals(0f, micGain(), 0f);
			touch(MotionEvent.ACTION_UP);
			waitMic(Enum.MIC_STATUS.ready_possible);

			lee.send(new PK_REQ_CHANNEL_HISTORY("1001", "0", "0"));
			String history = lee.await("PK_RES_CHANNEL_HISTORY");
			assertTrue(history, history.contains("\"speakerid\":\"kim\"") && history.contains("37.5665") && history.contains("126.978"));
		}
	}

	@Test
	public void refusals() throws Exception
	{
		loggedIn("lee", "lee1234");
		// Before any channel is entered, a press gives only a toast.
		touch(MotionEvent.ACTION_DOWN);
		assertTrue(toast(R.string.ptt_msg0034, ""));
		touch(MotionEvent.ACTION_UP);
		mActivity.mChannelsListView.getRefreshableView().performItemClick(row("1001"), 1, 0);
		waitMic(Enum.MIC_STATUS.ready_possible);
		try (SecondUser park = new SecondUser(mPorts[0], "token-park-0003"))
		{
			park.send(new PK_REQ_CHANNEL_ENTRANCE("1001", "N"));
			park.await("PK_RES_CHANNEL_ENTRANCE");
			park.send(new PK_REQ_CHANNEL_GET_THE_FLOOR("1001", "", ""));
			park.await("PK_RES_CHANNEL_GET_THE_FLOOR");
			// Park's grant has not been shown yet: the server refuses Lee with its code
			touch(MotionEvent.ACTION_DOWN);
			waitFor("busy toast", () -> toast(R.string.ptt_msg0037, " (409)"));
			touch(MotionEvent.ACTION_UP);
			park.send(new PK_REQ_CHANNEL_YIELD_THE_FLOOR("1001"));
			waitFor("floor free", () -> mActivity.mCurrentCallNumber.isEmpty());
			park.send(new PK_REQ_CHANNEL_GET_THE_FLOOR("1001", "", ""));
			waitMic(Enum.MIC_STATUS.using_other);
			touch(MotionEvent.ACTION_DOWN);
			// Once the other speaker's grant is shown, the press is refused at once, with no
			// server call.
			assertTrue(toast(R.string.ptt_msg0033, ""));
			touch(MotionEvent.ACTION_UP);
		}
		// Closing the second session frees the floor.
		waitMic(Enum.MIC_STATUS.ready_possible);

		// a phone call, a reconnect, a request already waiting
		TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// While a phone call is off-hook, the press is refused and the mic status stays unchanged.
		touch(MotionEvent.ACTION_DOWN);
		assertTrue(toast(R.string.cdma_calling, ""));
		assertEquals(Enum.MIC_STATUS.ready_possible, mActivity.mMicStatus);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The reconnect flag is static and is reset right after, so that the following presses are
		// not refused for it.
		CFmcActivity.mbReconnect = true;
		key(true);
		assertTrue(toast(R.string.ptt_msg0031, ""));
		CFmcActivity.mbReconnect = false;
		CFmcActivity.mStorage.setPressTalkOn(false);
		mActivity.mBtnPTT.performClick();
		// The second click comes while the first request is still waiting and gets a toast; the
		// first request is then granted.
		mActivity.mBtnPTT.performClick();
		assertTrue(toast(R.string.ptt_msg0035, ""));
		waitMic(Enum.MIC_STATUS.using_me);
	}

	@Test
	public void wakeUpCallAsksOverlayOnceAndShowsTheBar() throws Exception
	{
		inAllStaff();
		// The first activity started after login is the overlay permission request for the app's
		// own package.
		Intent ask = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
		assertEquals("package:com.ixlanix.ispy", ask.getDataString());
		// Listening to channel 2001 lets a floor taken there reach this user while channel 1001
		// stays entered.
		row("2001").findViewWithTag("listen").performClick();
		waitFor("listening to Night Shift", () -> "Y".equals(mActivity.mChannelsListAdapter.GetChannelInfo("2001").getListen()));
		try (SecondUser lee = new SecondUser(mPorts[0], "token-lee-0002"))
		{
			lee.send(new PK_REQ_CHANNEL_ENTRANCE("2001", "N"));
			lee.await("PK_RES_CHANNEL_ENTRANCE");
			// without the overlay: the muted call only
			lee.send(new PK_REQ_CHANNEL_GET_THE_FLOOR("2001", "", ""));
			waitFor("wake-up call", () -> "2001".equals(mActivity.mCurrentCallNumber));
			assertEquals(-10f, micGain(), 0f);
			// Without overlay permission the call starts but the message bar stays hidden.
			assertFalse(mOverlay.get().mbShowView);
			lee.send(new PK_REQ_CHANNEL_YIELD_THE_FLOOR("2001"));
			waitFor("call dropped", () -> mActivity.mCurrentCallNumber.isEmpty());

			// the user allowed the overlay: the bar names channel and speaker until the yield
			ShadowSettings.setCanDrawOverlays(true);
			// Clearing the played sounds means the later check sees only this grant's sound.
			shadowOf(CFmcActivity.mBGM.mSoundPool).clearPlayed();
			lee.send(new PK_REQ_CHANNEL_GET_THE_FLOOR("2001", "", ""));
			waitFor("message bar", () -> mOverlay.get().mbShowView);
			ShadowWindowManagerImpl wm = Shadow.extract(mOverlay.get().getSystemService(Context.WINDOW_SERVICE));
			// The bar is the latest view added to the overlay's window manager; its text is read
			// through the message tag.
			String bar = ((TextView)wm.getViews().get(wm.getViews().size() - 1).findViewWithTag("message")).getText().toString();
			assertTrue(bar, bar.contains("Night Shift") && bar.contains("Lee Jiwon"));
			assertEquals("2001", mActivity.mCurrentCallNumber);
			// The wake-up call leaves the entered channel unchanged.
			assertEquals("1001", CFmcActivity.mNowEnterChannel);
			waitFor("receive sound", () -> shadowOf(CFmcActivity.mBGM.mSoundPool).wasResourcePlayed(R.raw.ptt_receive));
			lee.send(new PK_REQ_CHANNEL_YIELD_THE_FLOOR("2001"));
			waitFor("bar hidden", () -> !mOverlay.get().mbShowView);
			assertEquals(0, CFmcManager.getLc().getCallsNb());
		}
		// asked once only
		for (Intent i; (i = shadowOf(mActivity).getNextStartedActivity()) != null;)
			assertFalse(Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction()));
	}

	boolean videoScreen()
	{
		// peek leaves the intent queued, so waitFor can poll it many times.
		Intent i = shadowOf(mActivity).peekNextStartedActivity();
		return i != null && i.getComponent() != null && i.getComponent().getClassName().endsWith("lo_incall_video_port");
	}

	@Test
	public void adminForcedEntryAndLeaveWithNotice() throws Exception
	{
		ShadowSettings.setCanDrawOverlays(true);
		inAllStaff();
		try (SecondUser lee = new SecondUser(mPorts[0], "token-lee-0002"))
		{
			row("1003").findViewWithTag("forced").performClick();
			// The progress popup shows from the forced-entry click until the call is set up.
			assertTrue(CFmcActivity.mpwProgress.isShowing());
			assertTrue(lee.await("PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE").contains("\"superadmin\":\"kim\""));
			waitFor("video call in Site Video", this::videoScreen);
			assertEquals("1003", CFmcActivity.mNowEnterChannel);
			assertTrue(CFmcActivity.mNowEnterChannelisAdmin);
			assertTrue(CFmcActivity.mCurrentCallSuperAdmin);
			assertEquals(1, CFmcManager.getLc().getCallsNb());
			assertFalse(CFmcActivity.mpwProgress.isShowing());
			// Entering 1003 by force leaves 1001.
			waitFor("All Staff left", () -> !mActivity.mChannelsListAdapter.getChannelIsActive("1001"));

			// the video screen ends the call
			mActivity.sendBroadcast(new Intent("com.ixlanix.end.incall.video"));
			waitFor("Site Video left", () -> CFmcActivity.mNowEnterChannel.isEmpty() && CFmcManager.getLc().getCallsNb() == 0);
			assertTrue(lee.await("PK_BROADCAST_CHANNEL_LEAVING_WITH_NOTICE").contains("\"code\":\"1003\""));
			assertFalse(CFmcActivity.mCurrentCallSuperAdmin);
		}
	}

	@Test
	public void memberJoinsTheAnnouncedChannel() throws Exception
	{
		ShadowSettings.setCanDrawOverlays(true);
		loggedIn("lee", "lee1234");
		try (SecondUser kim = new SecondUser(mPorts[0], "token-kim-0001"))
		{
			kim.send(new PK_REQ_CHANNEL_ENTRANCE_WITH_NOTICE("1003", "1"));
			waitFor("video call in Site Video", this::videoScreen);
			assertEquals("1003", CFmcActivity.mNowEnterChannel);
			assertFalse(CFmcActivity.mNowEnterChannelisAdmin);
			assertFalse(CFmcActivity.mCurrentCallSuperAdmin);
			// As a plain member in 1003, the user gets the two-way mic button and a gain of 7.
			assertEquals(View.VISIBLE, mActivity.mBtnTwowayMic.getVisibility());
			assertEquals(7f, micGain(), 0f);
			// the admin's leave with notice goes on to the video screen
			kim.send(new PK_REQ_CHANNEL_LEAVING_WITH_NOTICE("1003"));
			// The app passes the notice on under its own action; the check polls every broadcast
			// the application has sent.
			waitFor("notice passed on", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.anyMatch(i -> "com.ixlanix.xrosptt.recv_broadcast_channel_leaving_with_notice".equals(i.getAction())));
		}
	}
}
