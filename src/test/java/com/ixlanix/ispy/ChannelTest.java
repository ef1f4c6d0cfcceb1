/*
 * Robolectric tests for the main screen after a returning user logs in and is re-entered into
 * channel 1001. They read channel rows by tag, follow the page indicator, toggle listening, pull
 * to refresh, and receive a channel created by another user. They also enter one-way, two-way and
 * video channels, leave, get refused, lose SIP registration, and use the mic, speaker and gain
 * controls and the entrance list popup. Other users act through SecondUser connections to the test
 * server. Audio gains are read straight from the LinphoneCore by reflection.
 */
package com.ixlanix.ispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrario.ptt.packet.Item_Channel;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_GET_THE_FLOOR;
import com.melrario.ptt.packet.PK_REQ_CREATE_PRIVATE_CHANNEL;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Channel list, entering and leaving, audio controls, entrance list. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends AppTestBase
{
	static float core(String _field) throws Exception
	{
		// The field must be declared on LinphoneCore itself, otherwise getDeclaredField throws
		// NoSuchFieldException. It is read on the core that CFmcManager holds.
		Field f = LinphoneCore.class.getDeclaredField(_field);
		f.setAccessible(true);
		return f.getFloat(CFmcManager.getLc());
	}

	int position(String _code)
	{
		for (int i = 0; i < mActivity.mChannelsListAdapter.getCount(); i++)
			if (mActivity.mChannelsListAdapter.getItem(i).getCode().equals(_code))
				return i;
		// A code that is not in the adapter fails the test here instead of giving a wrong row.
		throw new AssertionError("no row " + _code);
	}

	View row(String _code)
	{
		// The channel list view is passed as the parent, so the row is inflated with that list's
		// layout parameters.
		return mActivity.mChannelsListAdapter.getView(position(_code), null, mActivity.mChannelsListView.getRefreshableView());
	}

	/** A tap on the row: the list counts its header as position 0. */
	void tap(String _code)
	{
		ListView list = mActivity.mChannelsListView.getRefreshableView();
		list.performItemClick(row(_code), position(_code) + 1, 0);
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(PullToRefreshListView _list)
	{
		// All events share time t. The 237 moves in 5 px steps, down to y 1200, drag far enough to
		// start a refresh on release.
		long t = SystemClock.uptimeMillis();
		_list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 20; y <= 1200; y += 5)
			_list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		_list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1200, 0));
	}

	@Test
	public void channelListRowsRefreshIndicatorAndListen() throws Exception
	{
		loggedIn("kim", "kim1234");
		waitFor("re-entry of All Staff", () -> "1001".equals(CFmcActivity.mNowEnterChannel));
		View allStaff = row("1001");
		assertEquals("All Staff", ((TextView)allStaff.findViewWithTag("title")).getText().toString());
		// The one-way label is ptt_msg0006 for 1001. Channel 2001 shows ptt_msg0007 and its
		// maker's name instead.
		assertEquals(mActivity.getString(R.string.ptt_msg0006), ((TextView)allStaff.findViewWithTag("channeltype")).getText().toString());
		assertEquals(View.GONE, allStaff.findViewWithTag("maker").getVisibility());
		assertEquals(View.VISIBLE, allStaff.findViewWithTag("attend").getVisibility());
		assertEquals(View.VISIBLE, allStaff.findViewWithTag("listen").getVisibility());
		assertEquals(View.GONE, allStaff.findViewWithTag("forced").getVisibility());
		assertEquals(R.drawable.icon_audiosimplex, shadowOf(((ImageView)allStaff.findViewWithTag("icon")).getDrawable()).getCreatedFromResId());
		View video = row("1003");
		assertEquals(View.VISIBLE, video.findViewWithTag("forced").getVisibility());
		// For the video channel, listen is INVISIBLE, so it keeps its space, while attend is GONE.
		assertEquals(View.INVISIBLE, video.findViewWithTag("listen").getVisibility());
		assertEquals(View.GONE, video.findViewWithTag("attend").getVisibility());
		View night = row("2001");
		assertEquals(mActivity.getString(R.string.ptt_msg0007), ((TextView)night.findViewWithTag("channeltype")).getText().toString());
		assertEquals("Park Sora", ((TextView)night.findViewWithTag("maker")).getText().toString());
		// The history page lists the same four channels.
		assertEquals(4, mActivity.mChannelHistoryAdapter.getCount());

		// the indicator shows the three pages and follows the pager
		ViewGroup indicator = (ViewGroup)mActivity.mIndicator;
		assertEquals(3, indicator.getChildCount());
		assertEquals(R.drawable.indicator_history, shadowOf(((ImageView)indicator.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// The pager starts on page 1. setCurrentItem(2) calls the indicator's onPageSelected,
		// which selects child 2 and clears child 1 before the next assertion runs.
		assertTrue(indicator.getChildAt(1).isSelected());
		((android.support.v4.view.ViewPager)mActivity.findViewById(R.id.lo_main_viewpager)).setCurrentItem(2);
		assertTrue(indicator.getChildAt(2).isSelected());
		assertFalse(indicator.getChildAt(1).isSelected());

		// the listen icon: on, then off; on the channel the user is in it only tells so
		row("1001").findViewWithTag("listen").performClick();
		// Listening to the channel the user is already in only shows the ptt_msg0099 toast.
		waitFor("already in toast", () -> mActivity.getString(R.string.ptt_msg0099).equals(ShadowToast.getTextOfLatestToast()));
		row("2001").findViewWithTag("listen").performClick();
		// The flag turns to "Y" only after the server answers, so the test waits for it.
		waitFor("listening", () -> "Y".equals(mActivity.mChannelsListAdapter.GetChannelInfo("2001").getListen()));
		assertEquals(R.drawable.ptt_icon_listen_on, shadowOf(((ImageView)row("2001").findViewWithTag("listen")).getDrawable()).getCreatedFromResId());

		// pulling refreshes both lists from the server, which keeps the listening and the entered channel
		mActivity.mChannelsListAdapter.GetChannelInfo("2001").setListen("N");
		pull(mActivity.mChannelsListView);
		// Straight after the release the list is already refreshing, which shows the drag passed
		// the pull threshold.
		assertTrue(mActivity.mChannelsListView.isRefreshing());
		waitFor("refreshed", () -> !mActivity.mChannelsListView.isRefreshing());
		assertEquals("Y", mActivity.mChannelsListAdapter.GetChannelInfo("2001").getListen());
		assertTrue(mActivity.mChannelsListAdapter.getChannelIsActive("1001"));
		assertEquals(4, mActivity.mChannelHistoryAdapter.getCount());

		row("2001").findViewWithTag("listen").performClick();
		waitFor("not listening", () -> "N".equals(mActivity.mChannelsListAdapter.GetChannelInfo("2001").getListen()));

		// a channel another user makes with this one reaches both pages' lists
		try (SecondUser park = new SecondUser(mPorts[0], "token-park-0003"))
		{
			// A third user creates a one-way channel with the logged-in user as a member who is
			// not an admin. The server pushes it, and the list grows from 4 to 5.
			PK_REQ_CREATE_PRIVATE_CHANNEL create = new PK_REQ_CREATE_PRIVATE_CHANNEL("Day Shift", "oneway", "N", "");
			create.addItem(new PK_REQ_CREATE_PRIVATE_CHANNEL.Item("kim", "N"));
			park.send(create);
			waitFor("the new row", () -> mActivity.mChannelsListAdapter.getCount() == 5);
		}
		assertEquals(5, mActivity.mChannelHistoryListView.getCount());

		// a list handed to the adapter is the one it shows
		List<Item_Channel> two = new ArrayList<Item_Channel>(mActivity.mChannelsListAdapter.items.subList(0, 2));
		mActivity.mChannelsListAdapter.SetListData(two);
		assertEquals(2, mActivity.mChannelsListAdapter.getCount());
		assertEquals(two.get(1).getName(), ((TextView)row(two.get(1).getCode()).findViewWithTag("title")).getText().toString());
	}

	@Test
	public void enterOneWayTwoWayVideoAndLeave() throws Exception
	{
		loggedIn("kim", "kim1234");
		waitFor("re-entry of All Staff", () -> "1001".equals(CFmcActivity.mNowEnterChannel));
		// The trailing " (n)" count is stripped before comparing the channel name.
		assertEquals("Channel: All Staff", mActivity.mtvChannelName.getText().toString().replaceAll(" \\(\\d+\\)$", ""));
		assertEquals(View.VISIBLE, mActivity.mivChannelProfile.getVisibility());
		assertTrue(mActivity.mBtnExitChannel.isEnabled());
		assertEquals(View.VISIBLE, mActivity.mBtnEntranceList.getVisibility());
		assertEquals(View.VISIBLE, mActivity.mBtnChannelHistory.getVisibility());
		assertEquals(View.VISIBLE, mActivity.mBtnPTT.getVisibility());
		assertEquals(Enum.MIC_STATUS.ready_possible, mActivity.mMicStatus);
		// Entering a one-way channel places no call until someone takes the floor.
		assertNull(CFmcManager.getLc().getCurrentCall());

		// someone talks in Night Shift: entering it joins the talk muted
		try (SecondUser lee = new SecondUser(mPorts[0], "token-lee-0002"))
		{
			lee.send(new PK_REQ_CHANNEL_ENTRANCE("2001", "N"));
			lee.await("PK_RES_CHANNEL_ENTRANCE");
			lee.send(new PK_REQ_CHANNEL_GET_THE_FLOOR("2001", "", ""));
			// The wait is for the floor broadcast, so the floor is held before the tap.
			lee.await("PK_BROADCAST_GET_THE_FLOOR");
			tap("2001");
			waitFor("Night Shift entered", () -> "2001".equals(CFmcActivity.mNowEnterChannel));
			// Entering while someone holds the floor joins the call with the microphone gain at
			// -10 and one speaker shown.
			assertEquals(Enum.MIC_STATUS.using_other, mActivity.mMicStatus);
			assertEquals("2001", mActivity.mCurrentCallNumber);
			assertEquals(-10f, core("mMicrophoneGain"), 0f);
			assertEquals(1, mActivity.mSpeakerLL.getChildCount());
		}

		// a two-way channel: the call at once, unmuted, and the two-way mic
		tap("1002");
		waitFor("Operations Talk entered", () -> "1002".equals(CFmcActivity.mNowEnterChannel));
		assertEquals(View.GONE, mActivity.mBtnPTT.getVisibility());
		assertEquals(View.VISIBLE, mActivity.mBtnTwowayMic.getVisibility());
		// A two-way channel connects at once with the microphone gain at 7. The call's video stays
		// off.
		assertEquals(7f, core("mMicrophoneGain"), 0f);
		waitFor("call connected", () -> CFmcManager.getLc().getCurrentCall() != null
				&& CFmcManager.getLc().getCurrentCall().getState() == org.linphone.core.LinphoneCall.State.StreamsRunning);
		assertFalse(CFmcManager.getLc().getCurrentCall().getCurrentParamsCopy().getVideoEnabled());
		assertEquals("1002", mActivity.mCurrentCallNumber);
		assertTrue(mActivity.mChannelsListAdapter.getChannelIsActive("1002"));
		assertFalse(mActivity.mChannelsListAdapter.getChannelIsActive("2001"));

		// a video channel: H264 on, and the video screen opens when the streams run
		tap("1003");
		// peekNextStartedActivity does not consume the intent, so the wait can check it
		// repeatedly.
		waitFor("video screen", () -> shadowOf(mActivity).peekNextStartedActivity() != null
				&& shadowOf(mActivity).peekNextStartedActivity().getComponent() != null
				&& shadowOf(mActivity).peekNextStartedActivity().getComponent().getClassName().endsWith("lo_incall_video_port"));
		assertEquals("1003", CFmcActivity.mNowEnterChannel);
		assertTrue(CFmcManager.getLc().isPayloadTypeEnabled(CFmcManager.getLc().findPayloadType("H264")));
		// Only one call remains after moving from 1002 to 1003.
		assertEquals(1, CFmcManager.getLc().getCallsNb());

		// the exit button: no channel, no call
		mActivity.mBtnExitChannel.performClick();
		waitFor("left", () -> CFmcActivity.mNowEnterChannel.isEmpty());
		// After leaving, the name shows ptt_msg0130, the mic is ready_impossible and no call
		// remains.
		assertEquals(mActivity.getString(R.string.ptt_msg0130), mActivity.mtvChannelName.getText().toString());
		assertFalse(mActivity.mBtnExitChannel.isEnabled());
		assertEquals(View.GONE, mActivity.mBtnEntranceList.getVisibility());
		assertEquals(View.GONE, mActivity.mBtnChannelHistory.getVisibility());
		assertEquals(Enum.MIC_STATUS.ready_impossible, mActivity.mMicStatus);
		assertEquals(0, CFmcManager.getLc().getCallsNb());
		assertFalse(mActivity.mChannelsListAdapter.getChannelIsActive("1003"));
	}

	@Test
	public void refusedEntranceAndNoRegistration()
	{
		loggedIn("kim", "kim1234");
		waitFor("re-entry of All Staff", () -> "1001".equals(CFmcActivity.mNowEnterChannel));
		// a channel the server does not know
		CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_ENTRANCE("9999", "N"));
		// A refused entrance shows ptt_msg0014 followed by the server's code, here " (404)", and
		// the user stays in 1001.
		waitFor("failure toast", () -> (mActivity.getString(R.string.ptt_msg0014) + " (404)").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1001", CFmcActivity.mNowEnterChannel);

		// the SIP account loses its registration: no channel is entered
		LinphoneCore lc = CFmcManager.getLc();
		// Removing the auth info for "7001" and refreshing the registers makes the registration
		// fail.
		lc.removeAuthInfo(lc.findAuthInfo("7001", null, null));
		lc.refreshRegisters();
		waitFor("registration failed", () -> mActivity.mVoipRegStatus.equals("Failed"));
		tap("1002");
		waitFor("registration toast", () -> mActivity.getString(R.string.ptt_msg0142).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse("1002".equals(CFmcActivity.mNowEnterChannel));
		// Without registration the tap enters nothing and places no call.
		assertEquals(0, lc.getCallsNb());
	}

	@Test
	public void twoWayMicSpeakerAndGain() throws Exception
	{
		loggedIn("kim", "kim1234");
		waitFor("re-entry of All Staff", () -> "1001".equals(CFmcActivity.mNowEnterChannel));
		tap("1002");
		waitFor("Operations Talk entered", () -> "1002".equals(CFmcActivity.mNowEnterChannel));
		mActivity.mBtnTwowayMic.performClick();
		assertEquals("mute", mActivity.mBtnTwowayMic.getTag());
		// Muting sets the tag to "mute" and the gain to -10, and unmuting sets them back to
		// "unmute" and 7.
		assertEquals(-10f, core("mMicrophoneGain"), 0f);
		assertEquals(R.drawable.ptt_mictwowaydisable, shadowOf(mActivity.mBtnTwowayMic.getDrawable()).getCreatedFromResId());
		mActivity.mBtnTwowayMic.performClick();
		assertEquals("unmute", mActivity.mBtnTwowayMic.getTag());
		assertEquals(7f, core("mMicrophoneGain"), 0f);
		assertEquals(R.drawable.ptt_mictwowayenable, shadowOf(mActivity.mBtnTwowayMic.getDrawable()).getCreatedFromResId());

		boolean on = CFmcActivity.mStorage.getSpeakerOn();
		mActivity.mBtnSpeaker.performClick();
		assertEquals(!on, CFmcActivity.mStorage.getSpeakerOn());
		assertEquals(!on, mActivity.getSystemService(android.media.AudioManager.class).isSpeakerphoneOn());
		// If the speaker was on, one click turns it off and shows ptt_speaker_off. A second click
		// brings back the first state.
		assertEquals(on ? R.drawable.ptt_speaker_off : R.drawable.ptt_speaker_on, shadowOf(mActivity.mBtnSpeaker.getDrawable()).getCreatedFromResId());
		mActivity.mBtnSpeaker.performClick();
		assertEquals(on, CFmcActivity.mStorage.getSpeakerOn());

		SeekBar gain = (SeekBar)mActivity.mMainPagerView.findViewById(R.id.pager_main_seekbar_speaker);
		gain.setProgress(13);
		assertEquals(13, CFmcActivity.mStorage.getSpeakerGainInt());
		assertEquals("13", mActivity.mtvVolumeLevel.getText().toString());
		// Progress 13 gives a playback gain of 3 and progress 0 gives -10, so both points fit gain
		// = progress − 10.
		assertEquals(3f, core("mPlaybackGain"), 0f);
		gain.setProgress(0);
		assertEquals(-10f, core("mPlaybackGain"), 0f);
	}

	@Test
	public void entranceListPopupRefreshAndClose() throws Exception
	{
		loggedIn("kim", "kim1234");
		waitFor("re-entry of All Staff", () -> "1001".equals(CFmcActivity.mNowEnterChannel));
		mActivity.mBtnEntranceList.performClick();
		waitFor("entrance list", () -> mActivity.mpwChannelEntranceList.isShowing());
		// The title shows the channel name and the number of members who have entered.
		assertEquals("All Staff (1)", mActivity.mChannelEntranceListTitle.getText().toString());
		assertEquals(1, mActivity.mChannelEntranceListAdapter.getCount());
		assertEquals("Kim Minsu", mActivity.mChannelEntranceListAdapter.getItem(0).getUserName());
		try (SecondUser lee = new SecondUser(mPorts[0], "token-lee-0002"))
		{
			lee.send(new PK_REQ_CHANNEL_ENTRANCE("1001", "N"));
			lee.await("PK_RES_CHANNEL_ENTRANCE");
			// After the second user enters, a pull on the popup's list refreshes it to 2 members.
			pull(mActivity.mChannelEntranceListView);
			waitFor("refreshed", () -> !mActivity.mChannelEntranceListView.isRefreshing());
			assertEquals("All Staff (2)", mActivity.mChannelEntranceListTitle.getText().toString());
			assertEquals(2, mActivity.mChannelEntranceListAdapter.getCount());
		}
		mActivity.mChannelEntrancePopupView.findViewById(R.id.popup_channel_entrance_btn_close).performClick();
		// The close button hides the popup at once, with no wait needed.
		assertFalse(mActivity.mpwChannelEntranceList.isShowing());
	}
}
