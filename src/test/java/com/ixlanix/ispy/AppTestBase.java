package com.ixlanix.ispy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.melrario.ptt.server.Main;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the PTT server stand-in on free ports and the app as its launcher does, for a returning
 * user (or a first start); the main looper is idled in short steps while the app's threads work.
 */
public abstract class AppTestBase
{
	protected int[] mPorts;
	protected ServiceController<CFmcService> mService;
	protected ServiceController<AlwaysOnTopService> mOverlay;
	protected ActivityController<CFmcActivity> mController;
	protected CFmcActivity mActivity;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the system choose; mPorts[1] serves the provision URL and mPorts[0] takes
		// SecondUser connections.
		mPorts = Main.Start(0, 0, Main.DEFAULT_DATA);
		// These statics outlive a test in the same JVM, so each is reset before the app starts.
		GlobalStorage.mPrefs = null;
		CFmcActivity.mProvisionUrl = "http://localhost:" + mPorts[1];
		CFmcActivity.mbReconnect = false;
		CFmcActivity.mNowEnterChannel = "";
		CFmcActivity.mClientSocket = null;
	}

	@After
	public void stopAll() throws Exception
	{
		// no reconnect loop outlives the test: the closed socket's reader only ends
		CFmcActivity.mbReconnect = true;
		if (CFmcActivity.mClientSocket != null)
			CFmcActivity.mClientSocket.mbRunnable = false;
		Main.Stop();
		Thread.sleep(50);
		if (mActivity != null)
		{
			if (mActivity.mKeepAliveTimer != null)
				mActivity.mKeepAliveTimer.cancel();
			// Drops queued main-thread work so none of it runs after the server is gone.
			mActivity.mMainHandler.removeCallbacksAndMessages(null);
		}
		if (mService != null)
			mService.destroy();
	}

	protected SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences.pref", Context.MODE_PRIVATE);
	}

	/** A user who logged in before: the stored login goes straight to the socket. */
	protected void returningUser(String _id, String _password)
	{
		// commit writes synchronously, so the login is stored before launch reads it.
		prefs().edit().putBoolean("logincomplite", true).putString("id", _id).putString("password", _password)
				.putString("company", "acme").commit();
	}

	/** Launches CFmcLauncherActivity and follows it to CFmcActivity. */
	protected CFmcActivity launch()
	{
		// the platform binds the overlay service in this process and hands over its binder
		mOverlay = Robolectric.buildService(AlwaysOnTopService.class).create();
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), AlwaysOnTopService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(RuntimeEnvironment.getApplication(), AlwaysOnTopService.class), mOverlay.get().onBind(bind));
		// setup only records the request to start CFmcService; the service is built from that
		// intent below.
		ActivityController<CFmcLauncherActivity> launcher = Robolectric.buildActivity(CFmcLauncherActivity.class).setup();
		Intent service = shadowOf(launcher.get()).getNextStartedService();
		assertTrue(service.getComponent().getClassName().endsWith("CFmcService"));
		mService = Robolectric.buildService(CFmcService.class, service).create();
		final CFmcLauncherActivity l = launcher.get();
		// The main screen is started later, not within setup, so it is polled for.
		waitFor("the launcher opens the main screen", () -> shadowOf(l).peekNextStartedActivity() != null);
		mController = Robolectric.buildActivity(CFmcActivity.class, shadowOf(l).getNextStartedActivity()).setup();
		mActivity = mController.get();
		return mActivity;
	}

	/** Logs the returning user in and waits for the channel list. */
	protected CFmcActivity loggedIn(String _id, String _password)
	{
		returningUser(_id, _password);
		launch();
		waitFor("login and channel list", () -> mActivity.mChannelsListAdapter != null && mActivity.mChannelsListAdapter.getCount() > 0);
		return mActivity;
	}

	protected void idle()
	{
		// Advances the main looper's clock by 10 ms and runs whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	protected void waitFor(String _what, BooleanSupplier _cond)
	{
		// Gives up after 15 s of real time; each round runs 10 ms of looper time and sleeps 5 ms
		// so the app's own threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (!_cond.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + _what);
			idle();
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}
}
