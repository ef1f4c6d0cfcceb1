/*
 * Robolectric tests of the video call screens. enter() taps a channel row, builds whichever screen
 * the tap started (portrait, landscape, or the one that follows the device, chosen by
 * mVoipVideoViewType) and fills mMenu, so it must run before select() or text(). The tests then
 * drive the options menu, touch events, the accelerometer and the back key. They check the VoIP
 * core's call, the notification target and the layout the server stores, which is read by
 * reflection from the server's data. A SecondUser makes a channel and leaves it with notice to
 * close the screen. touch, pinch and doubleTap build the raw MotionEvents.
 */
package com.ixlanix.ispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE;
import com.melrario.ptt.packet.PK_REQ_CREATE_PRIVATE_CHANNEL;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_LEAVING_WITH_NOTICE;
import com.melrario.ptt.server.Main;
import com.melrario.ptt.server.PttData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/** The video call screen: portrait, landscape and any orientation. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest extends AppTestBase
{
	/**
	 * The screen opened by the latest enter() or build, read by text() and select().
	 */
	Activity mVideo;
	Menu mMenu;

	static Object field(Object _o, String _name) throws Exception
	{
		// getDeclaredField looks only at the object's own runtime class, not at its superclasses.
		Field f = _o.getClass().getDeclaredField(_name);
		f.setAccessible(true);
		return f.get(_o);
	}

	/** The layout that the server keeps for the channel: type/member. */
	static String serverLayout(String _code)
	{
		try
		{
			// mData is static, so it is read with get(null).
			Field data = Main.class.getDeclaredField("mData");
			data.setAccessible(true);
			Method find = PttData.class.getDeclaredMethod("FindChannel", String.class);
			find.setAccessible(true);
			Object c = find.invoke(data.get(null), _code);
			// For example, "1/0" is speaker only and "2/kim" shows that participant.
			return field(c, "mLayoutType") + "/" + field(c, "mLayoutMember");
		}
		catch (Exception e)
		{
			// Reflection errors become AssertionError so that the helper can be used inside
			// waitFor's lambda, which cannot throw checked exceptions.
			throw new AssertionError(e);
		}
	}

	String text(int _id)
	{
		return ((TextView)mVideo.findViewById(_id)).getText().toString();
	}

	/** kim taps the channel row (code or name); the screen that the call opens is built from its intent. */
	void enter(String _channel, Class<? extends Activity> _screen)
	{
		// The same wait as in SettingsTest.in1001, so the tap is not overtaken by the automatic
		// re-entry.
		waitFor("the re-entry after login", () -> !mActivity.mbSendLastEnterChannel && "OK".equals(mActivity.mVoipRegStatus));
		int pos = 0;
		while (!mActivity.mChannelsListAdapter.getItem(pos).getCode().equals(_channel)
				&& !mActivity.mChannelsListAdapter.getItem(pos).getName().equals(_channel))
			pos++;
		// +1 skips the header row of the refreshable list.
		mActivity.mChannelsListView.getRefreshableView().performItemClick(null, pos + 1, 0);
		final Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent it found; started intents without a component
		// are skipped.
		waitFor("the video screen", () -> (started[0] = shadowOf(mActivity).getNextStartedActivity()) != null
				&& started[0].getComponent() != null);
		assertEquals(_screen.getName(), started[0].getComponent().getClassName());
		mVideo = Robolectric.buildActivity(_screen, started[0]).setup().get();
		// The screen fills this menu itself, so select() works like a tap on a menu item.
		mMenu = new RoboMenu(mVideo);
		mVideo.onCreateOptionsMenu(mMenu);
	}

	void select(int _item)
	{
		mVideo.onOptionsItemSelected(mMenu.findItem(_item));
	}

	@Test
	public void videoChannelOpensPortraitScreenAndItsMenuWorksTheCall() throws Exception
	{
		// a back and a front camera
		for (int i = 0; i < 2; i++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			// facing 0 is a back camera and 1 a front camera, so cameras 0 and 1 differ.
			info.facing = i;
			ShadowCamera.addCameraInfo(i, info);
		}
		loggedIn("kim", "kim1234");
		enter("1003", lo_incall_video_port.class);
		LinphoneCore lc = CFmcManager.getLc();
		LinphoneCall call = lc.getCurrentCall();
		assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
		assertTrue(call.getCurrentParamsCopy().getVideoEnabled());
		assertEquals(mActivity.getString(R.string.ptt_msg0005) + " : Site Video", text(R.id.lo_video_tv_channel_name));
		assertEquals("Mic On", text(R.id.lo_video_tv_mic_status));
		assertEquals("Speaker On", text(R.id.lo_video_tv_speak_status));
		// the channel notification now reopens the video screen
		Notification n = shadowOf((NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
		assertEquals(lo_incall_video.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// the window shows (Robolectric does not tell its views): the timer counts from the call's start
		mVideo.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// 65.5 s on the looper; the "01:0" prefix allows the timer to read 01:05 or 01:06.
		shadowOf(mVideo.getMainLooper()).idleFor(Duration.ofMillis(65500));
		assertTrue(text(R.id.lo_video_CallTimer).startsWith("01:0"));

		// two cameras and a channel admin: every item shows
		assertTrue(mMenu.findItem(R.id.videocall_menu_switch_camera).isVisible());
		assertTrue(mMenu.findItem(R.id.videocall_menu_select_layout).isVisible());
		select(R.id.videocall_menu_toggle_mic);
		assertTrue(lc.isMicMuted());
		assertEquals("Mic Off", text(R.id.lo_video_tv_mic_status));
		assertEquals(mActivity.getString(R.string.menu_videocall_toggle_mic_enable), mMenu.findItem(R.id.videocall_menu_toggle_mic).getTitle());
		select(R.id.videocall_menu_toggle_speak);
		assertFalse(((AudioManager)mVideo.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		assertEquals("Speaker Off", text(R.id.lo_video_tv_speak_status));
		select(R.id.videocall_menu_toggle_camera);
		assertFalse(call.cameraEnabled());
		assertEquals(mActivity.getString(R.string.menu_videocall_toggle_camera_enable), mMenu.findItem(R.id.videocall_menu_toggle_camera).getTitle());
		// The call starts on device 1, the front camera; switching selects device 0.
		assertEquals(1, lc.getVideoDevice());
		select(R.id.videocall_menu_switch_camera);
		assertEquals(0, lc.getVideoDevice());
		select(R.id.videocall_menu_self_switch);
		assertEquals(View.INVISIBLE, mVideo.findViewById(R.id.videoCaptureSurface).getVisibility());

		// layout: the speaker only
		select(R.id.videocall_menu_select_layout);
		// Item 1 is the speaker-only layout, stored by the server as "1/0".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("the layout on the server", () -> serverLayout("1003").equals("1/0"));

		// end of the call: the main page leaves the channel
		select(R.id.videocall_menu_terminate_call);
		assertTrue(mVideo.isFinishing());
		waitFor("the channel left", () -> CFmcActivity.mNowEnterChannel.isEmpty());
		assertEquals(0, lc.getCallsNb());

		// "A": the screen that follows the device, here entered again
		CFmcActivity.mVoipVideoViewType = "A";
		enter("1003", lo_incall_video.class);
		// a channel admin picks the participant to show from the channel's entrance list
		select(R.id.videocall_menu_select_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Dlg_SearchUser3 users = ((lo_incall_video)mVideo).mSearchUserDlg;
		assertTrue(users.isShowing());
		// One entry, because the logged-in user is the only one in the channel; picking it stores
		// "2/" plus that member.
		waitFor("the entrance list", () -> users.mListView.getAdapter() != null && users.mListView.getAdapter().getCount() == 1);
		users.mListView.performItemClick(null, 0, 0);
		assertFalse(users.isShowing());
		waitFor("the layout on the server", () -> serverLayout("1003").equals("2/kim"));
		// back once stays, twice within two seconds goes home with the call running
		mVideo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press starts nothing; a second one within two seconds starts the home
		// screen.
		assertNull(shadowOf(mVideo).getNextStartedActivity());
		mVideo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(mVideo).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(mVideo.isFinishing());
		assertEquals(1, lc.getCallsNb());
	}

	@Test
	public void landscapeScreenFollowsTheDeviceZoomsAndClosesOnLeaveNotice() throws Exception
	{
		SensorManager sm = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		// mLastRotationValue is static; it is set to -1 before login rather than left at whatever
		// an earlier test stored.
		CFmcActivity.mLastRotationValue = -1;
		loggedIn("kim", "kim1234");
		// Logs in on the PTT port mPorts[0]; try-with-resources closes its socket at the end.
		try (SecondUser park = new SecondUser(mPorts[0], "token-park-0003"))
		{
			// park makes a two-way video channel with kim as a plain member
			PK_REQ_CREATE_PRIVATE_CHANNEL create = new PK_REQ_CREATE_PRIVATE_CHANNEL("Field Cam", "twoway", "Y", "");
			// The logged-in user is added with "N", as a plain member and not an admin.
			create.addItem(new PK_REQ_CREATE_PRIVATE_CHANNEL.Item("kim", "N"));
			park.send(create);
			// code() returns null until the server's channel list shows the new name.
			waitFor("the new channel", () -> code("Field Cam") != null);
			// "H" selects the landscape screen.
			CFmcActivity.mVoipVideoViewType = "H";
			enter("Field Cam", lo_incall_video_land.class);
			LinphoneCore lc = CFmcManager.getLc();
			// no second camera, no admin: neither item shows
			assertFalse(mMenu.findItem(R.id.videocall_menu_switch_camera).isVisible());
			assertFalse(mMenu.findItem(R.id.videocall_menu_select_layout).isVisible());

			// the phone turned onto its side
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
					.setValues(new float[] {9.8f, 0, 0}).setTimestamp(1).build());
			// Gravity along the x axis means the phone lies on its side, which is a rotation of
			// 90.
			assertEquals(90, ((Integer)field(lc, "mDeviceRotation")).intValue());

			// pinch out, double tap (back to 1), double tap (fill), scroll
			View video = mVideo.findViewById(R.id.videoSurface);
			LinphoneCall call = lc.getCurrentCall();
			pinch(video);
			float pinched = (Float)field(call, "mZoomFactor");
			// The fingers go from 200 to 280 apart, a ratio of 1.4, so the zoom must lie above 1.1
			// and at most 1.4.
			assertTrue(pinched > 1.1f && pinched <= 1.4f);
			doubleTap(video);
			assertEquals(1f, (Float)field(call, "mZoomFactor"), 0f);
			doubleTap(video);
			// The zoom at which a 4:3 frame covers the view: for 400 x 300 it is max(300/300,
			// 400/225) = 1.78 (integer division inside each denominator).
			float fill = Math.max((float)video.getHeight() / (video.getWidth() * 3 / 4), (float)video.getWidth() / (video.getHeight() * 3 / 4));
			assertEquals(fill, (Float)field(call, "mZoomFactor"), 0.001f);
			long t = SystemClock.uptimeMillis();
			for (int i = 0; i <= 3; i++)
				video.dispatchTouchEvent(touch(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 200 - 50 * Math.min(i, 2)));
			assertEquals(0.52f, (Float)field(call, "mZoomCenterX"), 0.001f);

			// park, in the channel too, leaves with notice: kim's screen ends the call and closes
			String code = code("Field Cam");
			park.send(new PK_REQ_CHANNEL_ENTRANCE(code, "N"));
			// The second user enters the channel and waits for the answer, so that its leave
			// notice comes from a member.
			park.await("PK_RES_CHANNEL_ENTRANCE");
			park.send(new PK_REQ_CHANNEL_LEAVING_WITH_NOTICE(code));
			waitFor("the screen closed", () -> mVideo.isFinishing());
			waitFor("the channel left", () -> CFmcActivity.mNowEnterChannel.isEmpty());
			assertEquals(0, lc.getCallsNb());
		}
	}

	@Test
	public void screensOpenWithoutACurrentCallAndLetGoOfTheCoreWhenClosed() throws Exception
	{
		// a screen can open after its call has ended (the delayed start, the channel notification)
		loggedIn("kim", "kim1234");
		LinphoneCore lc = CFmcManager.getLc();
		assertNull(lc.getCurrentCall());
		// The core's listener list, read by reflection, so that each screen's registration can be
		// checked.
		List<?> listeners = (List<?>)field(lc, "mListeners");
		for (Class<? extends Activity> screen : new Class[] {lo_incall_video_port.class, lo_incall_video_land.class, lo_incall_video.class})
		{
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
			mVideo = c.get();
			// the timer counts from now
			assertTrue(SystemClock.elapsedRealtime() - ((android.widget.Chronometer)mVideo.findViewById(R.id.lo_video_CallTimer)).getBase() < 1000);
			Object listener = field(mVideo, "mListener");
			assertTrue(listeners.contains(listener));
			// Taking the screen through pause, stop and destroy must remove its listener from the
			// core.
			c.pause().stop().destroy();
			assertFalse(screen.getSimpleName(), listeners.contains(listener));
		}
	}

	String code(String _name)
	{
		for (int i = 0; i < mActivity.mChannelsListAdapter.getCount(); i++)
			if (mActivity.mChannelsListAdapter.getItem(i).getName().equals(_name))
				return mActivity.mChannelsListAdapter.getItem(i).getCode();
		// null until the channel is listed; the tests use it as a wait condition.
		return null;
	}

	static void doubleTap(View _v)
	{
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart, each a down and an up 30 ms later, at x 100.
		for (long at : new long[] {t, t + 100})
		{
			_v.dispatchTouchEvent(touch(at, at, MotionEvent.ACTION_DOWN, 100));
			_v.dispatchTouchEvent(touch(at, at + 30, MotionEvent.ACTION_UP, 100));
		}
	}

	/** Two fingers 200 apart move to 280 apart. */
	static void pinch(View _v)
	{
		long t = SystemClock.uptimeMillis();
		// Pointer index 1 shifted into the action bits marks the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		_v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100));
		_v.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, 100, 300));
		for (int i = 1; i <= 4; i++)
			_v.dispatchTouchEvent(touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 100 - 10 * i, 300 + 10 * i));
		_v.dispatchTouchEvent(touch(t, t + 100, MotionEvent.ACTION_POINTER_UP | second, 60, 340));
		_v.dispatchTouchEvent(touch(t, t + 110, MotionEvent.ACTION_UP, 60));
	}

	/** One finger at y 200 for each x. */
	static MotionEvent touch(long _down, long _at, int _action, int... _xs)
	{
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[_xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[_xs.length];
		for (int i = 0; i < _xs.length; i++)
		{
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = _xs[i];
			coords[i].y = 200;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Every pointer gets pressure and size 1; meta state, buttons, device, edge flags, source
		// and flags are 0, and both precisions are 1.
		return MotionEvent.obtain(_down, _at, _action, _xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
