package com.ixlanix.ispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.melrario.ptt.server.Main;
import com.melrario.ptt.server.PttData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Push messages and the push registration id. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase
{
	/** The push id that the server keeps from the user's last login. */
	static String serverPushToken(String _user)
	{
		// Reads the server's private state by reflection: the static mData, FindUser and the
		// user's mPushToken. Renaming any of them on the server breaks this only at run time.
		try
		{
			Field data = Main.class.getDeclaredField("mData");
			data.setAccessible(true);
			Method find = PttData.class.getDeclaredMethod("FindUser", String.class);
			find.setAccessible(true);
			Object u = find.invoke(data.get(null), _user);
			Field token = u.getClass().getDeclaredField("mPushToken");
			token.setAccessible(true);
			return (String)token.get(u);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** The push service handles the intent on its own thread, as the platform starts it, and stops. */
	void push(Intent _intent)
	{
		// Flags 0 and start id 1, as a first start by the platform would pass.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, _intent).create().startCommand(0, 1);
		try
		{
			waitFor("the push service", () -> shadowOf(service.get()).isStoppedBySelf());
		}
		finally
		{
			// Destroyed even when the wait fails, so the service does not outlive the test.
			service.destroy();
		}
	}

	static Intent message(String _msg)
	{
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "YOUR_GCM_SENDER_ID").putExtra("msg", _msg);
	}

	@Test
	public void registrationGoesWithNextLoginAndMessagesFollowThePushSetting() throws Exception
	{
		// the wake lock of a push ends soon
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 10);
		loggedIn("kim", "kim1234");
		assertEquals("", serverPushToken("kim"));
		// the start asked the push service for an id
		Intent registration;
		// Other services may have been started first. Started services are drained until the
		// registration request turns up.
		do
			registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!"com.google.android.c2dm.intent.REGISTRATION".equals(registration.getAction()));
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		// it may come to a process that the app's screens did not start
		GlobalStorage.mPrefs = null;
		push(registration);
		String id = prefs().getString("gcm_regid", "");
		assertTrue(id.length() > 0);

		// the next login (after a change of network) sends it
		SettingsTest.network(ConnectivityManager.TYPE_WIFI);
		idle();
		SettingsTest.network(ConnectivityManager.TYPE_MOBILE);
		waitFor("the login with the id", () -> !CFmcActivity.mbReconnect && id.equals(serverPushToken("kim")));

		NotificationManager nm = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		push(message("Truck 7 is at gate 2"));
		// Pushed messages are posted under id 1234.
		Notification n = shadowOf(nm).getNotification(1234);
		assertEquals("Truck 7 is at gate 2", shadowOf(n).getContentText().toString());
		assertEquals(CFmcActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// an empty message, and any message with push turned off in the settings, show nothing
		nm.cancelAll();
		push(message(""));
		// The click turns push off, since it was on when the first message showed.
		lo_setting s = Robolectric.buildActivity(lo_setting.class).setup().get();
		s.findViewById(R.id.lo_setting_push).performClick();
		push(message("Truck 8 is at gate 1"));
		assertNull(shadowOf(nm).getNotification(1234));
	}
}
