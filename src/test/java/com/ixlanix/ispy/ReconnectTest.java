/*
 * Tests how the main activity keeps its server connection: the server stopping and starting again,
 * a change of network type, the network-error sound loop and the keep-alive. network sets the
 * active network and sends the connectivity broadcast; pull drags the channel list down to start a
 * refresh. StreamSoundPool replaces the library's sound pool shadow in one test, numbering streams
 * and keeping stops so two loops of one sound can be told apart.
 */
package com.ixlanix.ispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE;
import com.melrario.ptt.packet.PK_RES_KEEP_ALIVE;
import com.melrario.ptt.server.Main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Staying connected: a dropped connection, a network change, the keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest extends AppTestBase
{
	@Test
	public void droppedConnectionReconnectsToStoredAddressWithToken() throws Exception
	{
		// a returning user with a stored server and token: no provisioning is asked
		prefs().edit().putBoolean("logincomplite", true).putString("logintoken", "token-kim-0001")
				.putString("ActivityServerIP", "localhost").putString("ActivityServerPort", Integer.toString(mPorts[0])).commit();
		// The provisioning address points to a host that cannot resolve, so the login can only use
		// the stored address and token.
		CFmcActivity.mProvisionUrl = "http://nowhere.invalid";
		launch();
		waitFor("login and channel list", () -> mActivity.mChannelsListAdapter != null && mActivity.mChannelsListAdapter.getCount() > 0);
		assertEquals("token-kim-0001", prefs().getString("logintoken", ""));

		// Stopping the server drops the connection, which must put the app into reconnecting.
		Main.Stop();
		waitFor("the reconnect", () -> CFmcActivity.mbReconnect);
		waitFor("the network-error sound", () -> shadowOf(CFmcActivity.mBGM.mSoundPool).wasResourcePlayed(R.raw.ptt_network_error));
		// meanwhile the PTT button and the list rows only tell that the app reconnects
		mActivity.mBtnPTT.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(mActivity.getString(R.string.ptt_msg0031), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		mActivity.mChannelsListView.getRefreshableView().performItemClick(null, 1, 0);
		assertEquals(mActivity.getString(R.string.ptt_msg0031), ShadowToast.getTextOfLatestToast());
		// a pull sends nothing and its indicator ends; a request's progress popup waits for the reconnect
		pull(mActivity.mChannelsListView);
		waitFor("the pull ended", () -> !mActivity.mChannelsListView.isRefreshing());
		// A progress popup opened now must be closed by the reconnect, as checked after the server
		// is back.
		CFmcActivity.ShowProgressPopup("");

		// the server is back on its port, with another file address that the token login hands out
		int http = Main.Start(mPorts[0], 0, Main.DEFAULT_DATA)[1];
		waitFor("the token login", () -> !CFmcActivity.mbReconnect && prefs().getString("UploadProfilePath", "").contains(":" + http + "/"));
		assertFalse(CFmcActivity.mpwProgress.isShowing());
		pull(mActivity.mChannelsListView);
		assertTrue(mActivity.mChannelsListView.isRefreshing());
		waitFor("the refreshed channel list", () -> !mActivity.mChannelsListView.isRefreshing());
		// A pull now refreshes from the server, ending with four rows.
		assertEquals(4, mActivity.mChannelsListAdapter.getCount());
	}

	@Test
	public void networkTypeChangeReconnectsButFirstReportOnlyRecords() throws Exception
	{
		loggedIn("kim", "kim1234");
		waitFor("kim back in 1001", () -> "1001".equals(CFmcActivity.mNowEnterChannel));
		try (SecondUser lee = new SecondUser(mPorts[0], "token-lee-0002"))
		{
			// A second user enters channel 1001 so that it receives the entrance counts of that
			// channel.
			lee.send(new PK_REQ_CHANNEL_ENTRANCE("1001", "N"));
			lee.await("PK_RES_CHANNEL_ENTRANCE");
			lee.await("PK_BROADCAST_CHANNEL_ENTRANCE_COUNT");

			// The first network report only records the type; no reconnect follows.
			network(ConnectivityManager.TYPE_WIFI);
			assertEquals(ConnectivityManager.TYPE_WIFI, mActivity.NetworkType);
			assertFalse(CFmcActivity.mbReconnect);

			network(ConnectivityManager.TYPE_MOBILE);
			// kim's old connection ends and the new one logs in by token: lee hears kim counted in 1001 again
			while (!lee.await("PK_BROADCAST_CHANNEL_ENTRANCE_COUNT").contains("\"2\""))
				;
			waitFor("the end of the reconnect", () -> !CFmcActivity.mbReconnect);
			ShadowSoundPool sound = shadowOf(CFmcActivity.mBGM.mSoundPool);
			waitFor("the network-error sound", () -> sound.wasResourcePlayed(R.raw.ptt_network_error));
			// The error sound was played once for the whole reconnect.
			assertEquals(1, sound.getResourcePlaybacks(R.raw.ptt_network_error).size());
		}
	}

	/** Robolectric's SoundPool gives every stream the id 1 and keeps no stops; this one numbers the streams and keeps the stops. */
	@Implements(SoundPool.class)
	public static class StreamSoundPool extends ShadowSoundPool
	{
		/**
		 * Stream counter; _play is synchronized so each play gets its own id, 1 for the first and
		 * 2 for the second.
		 */
		int mStreams;
		final List<Integer> mStopped = Collections.synchronizedList(new ArrayList<Integer>());

		@Implementation
		protected synchronized int _play(int _sound, float _left, float _right, int _priority, int _loop, float _rate, int _player)
		{
			super._play(_sound, _left, _right, _priority, _loop, _rate, _player);
			return ++mStreams;
		}

		@Implementation
		protected void stop(int _stream)
		{
			// Stops are only recorded, so the test can check which stream ids were stopped.
			mStopped.add(_stream);
		}
	}

	@Test
	@Config(shadows = StreamSoundPool.class)
	public void networkErrorReportedTwiceStopsBothLoops() throws Exception
	{
		// Storage is set up first because xrosbgm is built here without the activity.
		CFmcActivity.mStorage.init(RuntimeEnvironment.getApplication());
		xrosbgm bgm = new xrosbgm(RuntimeEnvironment.getApplication());
		StreamSoundPool pool = Shadow.extract(bgm.mSoundPool);
		bgm.Play(4);
		// Sound 4 is played twice; mPlayID holds the latest stream, 1 and then 2, and Stop must
		// stop both loops, not only the one kept last.
		waitFor("the first loop", () -> Integer.valueOf(1).equals(bgm.mPlayID.get(4)));
		bgm.Play(4);
		waitFor("the second loop", () -> Integer.valueOf(2).equals(bgm.mPlayID.get(4)));
		bgm.Stop(4);
		waitFor("both loops stopped", () -> pool.mStopped.contains(1) && pool.mStopped.contains(2));
	}

	@Test
	public void keepAliveTimerTickIsSentAndAnswered() throws Exception
	{
		loggedIn("kim", "kim1234");
		waitFor("kim back in 1001", () -> "1001".equals(CFmcActivity.mNowEnterChannel));
		// The expected answer is the JSON of an empty keep-alive response, matched against the
		// handler's queued message objects.
		String answer = new Gson().toJson(new PK_RES_KEEP_ALIVE());
		// one tick of the task that the login scheduled on the app's timer (every 60 s)
		mActivity.mKeepAliveTask.run();
		long end = System.currentTimeMillis() + 15000;
		// Polls for up to 15 s for a message with what 1 and the answer; idling then handles it,
		// so it is no longer queued.
		while (!mActivity.mMainHandler.hasEqualMessages(1, answer))
		{
			assertTrue("no keep-alive answer", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
		idle();
		assertFalse(mActivity.mMainHandler.hasEqualMessages(1, answer));
		assertFalse(CFmcActivity.mbReconnect);
		// TimerTask.cancel returns true only if it prevented a scheduled run, which shows the
		// login's schedule was still active.
		assertTrue("the task was still scheduled", mActivity.mKeepAliveTask.cancel());
	}

	void network(int _type)
	{
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets a connected network of the given type as active and broadcasts the connectivity
		// change; idling lets the activity's receiver handle it before returning.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, _type, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(android.view.View _list)
	{
		long now = SystemClock.uptimeMillis();
		// The finger goes down at y 50, moves from 100 to 1000 in steps of 50, nineteen moves, and
		// lifts at 1000, far enough to pass the refresh threshold of a list of usual height.
		_list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 1000; y += 50)
			_list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		_list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1000, 0));
	}
}
