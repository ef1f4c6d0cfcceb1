/*
 * Robolectric tests for the channel history dialog, driven from the logged-in activity. The
 * logged-in user first settles into channel 1001. SecondUser connections then send floor, message
 * and delete packets to the server, so that talks and messages reach the history either through
 * the dialog's load or live while it is open. Rows are checked by building them with the adapters'
 * getView and finding views by tag. Replies arrive on other threads, so each step that waits on
 * the server goes through waitFor instead of asserting at once.
 */
package com.ixlanix.ispy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.melrario.ptt.packet.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The channel history dialog: talks, messages, files and images. */
@RunWith(RobolectricTestRunner.class)
public class ChannelHistoryTest extends AppTestBase
{
	/**
	 * This is the activity's own history dialog, read in inChannel. Every test therefore calls
	 * inChannel before touching the dialog.
	 */
	Dlg_ChannelHistory mDlg;

	/**
	 * kim logged in and in channel 1001. The re-entry after login is refused when its answer
	 * comes before the VoIP account is registered; then kim taps the channel, as a user would.
	 */
	void inChannel()
	{
		loggedIn("kim", "kim1234");
		mDlg = mActivity.mChannelHistoryDlg;
		// mbSendLastEnterChannel turns false once the re-entry after login has been answered.
		// Until that happens and the VoIP status reads "OK", the current channel can still change
		// underneath the test.
		waitFor("registration and re-entry", () -> mActivity.mVoipRegStatus.equals("OK") && !mActivity.mbSendLastEnterChannel);
		// The re-entry may already have put the user in 1001. The tap happens only when it was
		// refused.
		if (!"1001".equals(CFmcActivity.mNowEnterChannel))
			tapChannel(mActivity, "1001");
		// The test also waits for the history button to be visible, because openByButton clicks
		// it.
		waitFor("in 1001", () -> "1001".equals(CFmcActivity.mNowEnterChannel) && mActivity.mBtnChannelHistory.getVisibility() == View.VISIBLE);
	}

	/** a row of the channel page, as the user taps it */
	static void tapChannel(CFmcActivity _a, String _code)
	{
		// The click position is the adapter index plus the list's header count, since ListView
		// positions count headers first. The loop does not stop at a match.
		ListView lv = _a.mChannelsListView.getRefreshableView();
		for (int i = 0; i < _a.mChannelsListAdapter.getCount(); i++)
			if (_a.mChannelsListAdapter.getItem(i).getCode().equals(_code))
				lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
	}

	void openByButton()
	{
		mActivity.mBtnChannelHistory.performClick();
		// mMessageAdapter is set only after the dialog has loaded, so waiting on the dialog
		// showing alone is not enough.
		waitFor("the history dialog", () -> mDlg.isShowing() && mDlg.mMessageAdapter != null);
	}

	/** a channel of the history page, as the user taps it */
	void openFromHistoryPage(String _code)
	{
		// The test takes the channel adapter's index as the position on the history page and adds
		// no header offset, so both pages must list channels in the same order.
		int i = 0;
		while (!mActivity.mChannelsListAdapter.getItem(i).getCode().equals(_code))
			i++;
		mActivity.mChannelHistoryListView.performItemClick(null, i, 0);
		// Matching mCode keeps a dialog still open for another channel from satisfying the wait.
		waitFor("the history dialog of " + _code, () -> mDlg.isShowing() && _code.equals(mDlg.mCode) && mDlg.mMessageAdapter != null);
	}

	/** a user in the channel takes the floor and yields it */
	static void talk(SecondUser _u, String _code, String _lat, String _lng) throws Exception
	{
		// Each request waits for its own response before the next is sent. The floor is therefore
		// taken, then yielded, and the talk is finished on the server before the caller goes on.
		_u.send(new PK_REQ_CHANNEL_GET_THE_FLOOR(_code, _lat, _lng));
		_u.await("PK_RES_CHANNEL_GET_THE_FLOOR");
		_u.send(new PK_REQ_CHANNEL_YIELD_THE_FLOOR(_code));
		_u.await("PK_RES_CHANNEL_YIELD_THE_FLOOR");
	}

	/** a message of that type; its text is its unique id too */
	static void say(SecondUser _u, String _code, String _type, String _msg, String _lat, String _lng) throws Exception
	{
		_u.send(new PK_REQ_CHANNEL_MESSAGE(_code, _msg, _type, _msg, _lat, _lng, "", ""));
		// Waiting for the response means the server has taken the message before the caller reads
		// the history.
		_u.await("PK_RES_CHANNEL_MESSAGE");
	}

	static SecondUser lee(int _port, String _code) throws Exception
	{
		// Opens the second user's connection and enters channel _code with "N" before returning
		// it. Callers close it with try-with-resources.
		SecondUser lee = new SecondUser(_port, "token-lee-0002");
		lee.send(new PK_REQ_CHANNEL_ENTRANCE(_code, "N"));
		lee.await("PK_RES_CHANNEL_ENTRANCE");
		return lee;
	}

	static View row(ArrayAdapter<?> _a, int _i)
	{
		// A fresh row is built on each call, with no convertView and no parent, so it reflects the
		// adapter's data at that moment. Tests call row again after the data changes instead of
		// reusing an older view.
		return _a.getView(_i, null, null);
	}

	static String text(View _row, String _tag)
	{
		// If no view carries the tag, findViewWithTag gives null and getText throws
		// NullPointerException.
		return ((TextView)_row.findViewWithTag(_tag)).getText().toString();
	}

	static int image(View _v)
	{
		// The Robolectric shadow reports the resource id the drawable was created from, so icons
		// can be compared with R.drawable ids.
		return shadowOf(((ImageView)_v).getDrawable()).getCreatedFromResId();
	}

	void send(String _text)
	{
		((EditText)mDlg.findViewById(R.id.dlg_channel_history_et_message)).setText(_text);
		// The click only starts the send. Its row or toast appears later, which is why callers
		// wait.
		mDlg.findViewById(R.id.dlg_channel_history_btn_send).performClick();
	}

	@Test
	public void historyButtonShowsTalksAndSendsText() throws Exception
	{
		inChannel();
		try (SecondUser lee = lee(mPorts[0], "1001"))
		{
			// The talk ends and the connection closes before the dialog opens, so the talk reaches
			// the dialog through its history load.
			talk(lee, "1001", "", "");
		}
		openByButton();
		assertEquals("All Staff", ((TextView)mDlg.findViewById(R.id.dlg_channel_history_tv_title)).getText().toString());
		assertEquals(R.drawable.icon_audiosimplex, image(mDlg.findViewById(R.id.dlg_channel_history_iv_type)));
		// Opening by the button shows the chatting page. Opening from the history page does not,
		// as the third test checks.
		assertTrue(mDlg.isShowChattingPage());
		View r = row(mDlg.mPTTAdapter, 0);
		assertEquals("Lee Jiwon", text(r, "ll_ptt_other_speaker"));
		assertEquals("00:00", text(r, "ll_ptt_other_media_duration"));

		send("hello");
		waitFor("own message row", () -> mDlg.mMessageAdapter.getCount() == 1);
		// The input field is cleared once the message is sent.
		assertEquals("", ((EditText)mDlg.findViewById(R.id.dlg_channel_history_et_message)).getText().toString());
		r = row(mDlg.mMessageAdapter, 0);
		// A row for the user's own message hides the layout used for other users' rows.
		assertEquals(View.GONE, r.findViewWithTag("ll_ptt_other").getVisibility());
		assertEquals("hello", text(r, "ll_ptt_me_text"));
	}

	@Test
	public void talkPlaysGoesOnToTheNextAndStopsItsLocationOpensTheMap() throws Exception
	{
		inChannel();
		try (SecondUser lee = lee(mPorts[0], "1001"))
		{
			// The first talk carries coordinates and the second has none. The GPS assertions near
			// the end rely on that order.
			talk(lee, "1001", "37.5665", "126.978");
			talk(lee, "1001", "", "");
		}
		openByButton();
		AdapterChannelHistoryDetail a = mDlg.mPTTAdapter;
		// Each talk URL gets a 1000 ms duration, so the shadow media player can load and finish
		// it.
		for (int i = 0; i < 2; i++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getItem(i).getUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ListView lv = mDlg.mPTTListView.getRefreshableView();
		// Taps add the header count, so h maps to adapter row 0.
		int h = lv.getHeaderViewsCount();
		lv.performItemClick(null, h, 0);
		// NowPlayCDate holds the creation date of the talk that is playing.
		assertEquals(a.getItem(0).getCDate(), a.NowPlayCDate);
		View r = row(a, 0);
		assertEquals(View.VISIBLE, r.findViewWithTag("ll_ptt_other_player_layout").getVisibility());
		assertEquals(R.drawable.ptt_stop, image(r.findViewWithTag("ll_ptt_other_media")));
		// 1100 ms is past the 1000 ms duration. The first talk completes and the adapter goes on
		// to the next row by itself, and after the second ends nothing is playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(a.getItem(1).getCDate(), a.NowPlayCDate);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("", a.NowPlayCDate);
		// tapping the talk that plays stops it
		lv.performItemClick(null, h + 1, 0);
		assertEquals(a.getItem(1).getCDate(), a.NowPlayCDate);
		lv.performItemClick(null, h + 1, 0);
		assertEquals("", a.NowPlayCDate);
		// a talk whose recording cannot be loaded is not shown as playing
		ShadowMediaPlayer.addException(DataSource.toDataSource(a.getItem(0).getUrl()), new IOException("gone"));
		lv.performItemClick(null, h, 0);
		assertEquals("", a.NowPlayCDate);
		assertEquals(View.GONE, row(a, 0).findViewWithTag("ll_ptt_other_player_layout").getVisibility());

		// The second talk had empty coordinates, so its GPS icon stays hidden.
		assertEquals(View.GONE, row(a, 1).findViewWithTag("ll_ptt_other_gps").getVisibility());
		row(a, 0).findViewWithTag("ll_ptt_other_gps").performClick();
		// The GPS tap starts lo_map. That activity is built from the same intent, and it passes on
		// a geo: URI with lat,lng and the speaker's name, its space encoded as %20, and then
		// finishes.
		Intent map = shadowOf(mActivity).getNextStartedActivity();
		lo_map m = Robolectric.buildActivity(lo_map.class, map).setup().get();
		Intent geo = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertEquals("geo:37.5665,126.978?q=37.5665,126.978(Lee%20Jiwon)", geo.getData().toString());
		assertTrue(m.isFinishing());
	}

	@Test
	public void othersMessagesShowOrMarkTheButtonAndAFailedSendShowsToast() throws Exception
	{
		inChannel();
		// Neither connection enters a channel first. Both only send packets.
		try (SecondUser lee = new SecondUser(mPorts[0], "token-lee-0002"); SecondUser park = new SecondUser(mPorts[0], "token-park-0003"))
		{
			openFromHistoryPage("1001");
			// Opening from the history page shows the non-chatting page, yet the message row and
			// the receive sound still arrive below.
			assertFalse(mDlg.isShowChattingPage());
			say(lee, "1001", "1", "hi kim", "", "");
			waitFor("lee's row and its sound", () -> mDlg.mMessageAdapter.getCount() == 1
					&& shadowOf(mActivity.mBGM.mSoundPool).wasResourcePlayed(R.raw.recvmsg));
			View r = row(mDlg.mMessageAdapter, 0);
			assertEquals(View.GONE, r.findViewWithTag("ll_ptt_me").getVisibility());
			assertEquals("hi kim", text(r, "ll_ptt_other_text"));
			assertEquals("Lee Jiwon", text(r, "ll_ptt_other_speaker"));

			// an empty message sends nothing: the next row is lee's video with its location
			mDlg.findViewById(R.id.dlg_channel_history_btn_chat).performClick();
			// The toast is reset first, so a toast from the empty send would show up in the
			// assertNull below.
			ShadowToast.reset();
			send("");
			say(lee, "1001", "3", "http://localhost/v.mp4", "37.1", "127.1");
			// A count of 2 rather than 3, with no toast, shows the empty send made neither a row
			// nor a toast. Type "3" carries a video URL with coordinates.
			waitFor("lee's second row", () -> mDlg.mMessageAdapter.getCount() == 2);
			assertNull(ShadowToast.getLatestToast());
			r = row(mDlg.mMessageAdapter, 1);
			assertEquals(View.VISIBLE, r.findViewWithTag("ll_ptt_other_gps").getVisibility());
			r.findViewWithTag("ll_ptt_other_video").performClick();
			assertEquals("video/*", shadowOf(mActivity).getNextStartedActivity().getType());

			// With the dialog cancelled, a new message marks the history button with
			// ptt_channelhistory_new. The closed dialog's adapter does not get the row, so the
			// count stays 2.
			mDlg.cancel();
			say(lee, "1001", "1", "third", "", "");
			waitFor("the history button marked new", () -> shadowOf(mActivity.mBtnChannelHistory.getBackground()).getCreatedFromResId() == R.drawable.ptt_channelhistory_new);
			assertEquals(2, mDlg.mMessageAdapter.getCount());

			// the channel goes away while its history is open: the send fails
			openFromHistoryPage("2001");
			// A third user deletes 2001 while its history is open. The later send then fails and
			// shows the ptt_msg0048 toast.
			park.send(new PK_REQ_DELETE_PRIVATE_CHANNEL("2001"));
			park.await("PK_RES_DELETE_PRIVATE_CHANNEL");
			ShadowToast.reset();
			send("anyone?");
			waitFor("the failure toast", () -> ShadowToast.getLatestToast() != null);
			assertEquals(mActivity.getString(R.string.ptt_msg0048), ShadowToast.getTextOfLatestToast());
		}
	}

	/** a finger drags the list down from its top and lets go */
	static void pull(PullToRefreshBase<?> _v)
	{
		// Every event shares the same down and event time t. The 59 moves from y 20 to 600 in 10
		// px steps drag far enough to trigger a refresh on release.
		long t = SystemClock.uptimeMillis();
		_v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 20; y <= 600; y += 10)
			_v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		_v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	@Test
	public void pullsAskOlderItemsAndMergeThemInDateOrder() throws Exception
	{
		inChannel();
		try (SecondUser lee = lee(mPorts[0], "1002"))
		{
			// one more than a page of each
			for (int i = 0; i < 21; i++)
			{
				talk(lee, "1002", "", "");
				say(lee, "1002", "1", "m" + i, "", "");
			}
		}
		openFromHistoryPage("1002");
		waitFor("both pages", () -> mDlg.mPTTAdapter.getCount() == 20 && mDlg.mMessageAdapter.getCount() == 20);
		// The first page holds the newest 20, m1 to m20, in ascending order. m0 stays on the
		// server, and index 0 is "m1".
		assertEquals("m1", mDlg.mMessageAdapter.getItem(0).getMessage());
		// mPTTFirstDate is the creation date of the oldest talk loaded, and the pull asks for
		// talks older than it.
		String first = mDlg.mPTTFirstDate;

		pull(mDlg.mPTTListView);
		waitFor("the older talk", () -> mDlg.mPTTAdapter.getCount() == 21 && !mDlg.mPTTListView.isRefreshing());
		// After the pull the older talk is at index 0 and the cursor has moved to it. The previous
		// oldest talk shifts to index 1.
		assertEquals(mDlg.mPTTAdapter.getItem(0).getCDate(), mDlg.mPTTFirstDate);
		assertEquals(first, mDlg.mPTTAdapter.getItem(1).getCDate());

		mDlg.findViewById(R.id.dlg_channel_history_btn_chat).performClick();
		// idle runs the main looper once after the page switch, before the drag starts.
		idle();
		pull(mDlg.mMessageListView);
		waitFor("the older message", () -> mDlg.mMessageAdapter.getCount() == 21 && !mDlg.mMessageListView.isRefreshing());
		// After the merge all 21 messages read m0 to m20 in date order.
		for (int i = 0; i < 21; i++)
			assertEquals("m" + i, mDlg.mMessageAdapter.getItem(i).getMessage());
		assertEquals(mDlg.mMessageAdapter.getItem(0).getCDate(), mDlg.mMessageFirstDate);
	}

	/** the file button opens lo_file_explorer; the file tapped there comes back to the dialog */
	void pick(String _name, boolean _delete)
	{
		mDlg.findViewById(R.id.dlg_channel_history_btn_file).performClick();
		// The file button starts lo_file_explorer for a result. The explorer is built from that
		// same request intent.
		ShadowActivity.IntentForResult req = shadowOf(mActivity).getNextStartedActivityForResult();
		lo_file_explorer ex = Robolectric.buildActivity(lo_file_explorer.class, req.intent).setup().get();
		int i = 0;
		// The row is found by name. A name that is not listed runs the index past the end of the
		// adapter.
		while (!ex.mAdapter.getItem(i).mName.equals(_name))
			i++;
		ex.mListView.performItemClick(null, i, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(ex).getResultCode());
		// Deleting the picked file before its result is delivered makes the upload fail.
		if (_delete)
			new File(shadowOf(ex).getResultIntent().getStringExtra("filepath")).delete();
		// receiveResult hands the explorer's result intent to the activity, as if the explorer had
		// returned.
		shadowOf(mActivity).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(ex).getResultIntent());
	}

	@Test
	public void pickedFileIsUploadedSentAndDownloaded() throws Exception
	{
		File ext = Environment.getExternalStorageDirectory();
		// Seed 7 makes the 3000 bytes the same on every run. gone.txt gets the same bytes and is
		// deleted in pick.
		byte[] pdf = new byte[3000];
		new Random(7).nextBytes(pdf);
		Files.write(new File(ext, "report.pdf").toPath(), pdf);
		Files.write(new File(ext, "gone.txt").toPath(), pdf);
		Files.copy(new File("stubs/images/lee.png").toPath(), new File(ext, "photo.png").toPath());
		inChannel();
		openByButton();

		ShadowToast.reset();
		pick("gone.txt", true);
		waitFor("the upload failure", () -> ShadowToast.getLatestToast() != null);
		assertEquals(mActivity.getString(R.string.dlg_upload_failed), ShadowToast.getTextOfLatestToast());

		pick("report.pdf", false);
		waitFor("the file row", () -> mDlg.mMessageAdapter.getCount() == 1);
		View r = row(mDlg.mMessageAdapter, 0);
		assertEquals(View.VISIBLE, r.findViewWithTag("ll_ptt_me_filelayout").getVisibility());
		assertEquals("report.pdf", text(r, "ll_ptt_me_file_name"));
		// 3000 bytes / 1024 = 2.93, which is shown as "2.9 KB".
		assertEquals("2.9 KB", text(r, "ll_ptt_me_file_size"));
		assertEquals(R.drawable.ic_mime_pdf, image(r.findViewWithTag("ll_ptt_me_file")));

		// the download dialog saves it under iSpy/ and opens it; a second press while the first
		// download runs saves the same file under a new name and opens that one
		r.findViewWithTag("ll_ptt_me_file").performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		File saved = new File(ext, "iSpy/report.pdf");
		// A second download of the same file goes to report_1.pdf rather than overwriting
		// report.pdf.
		File second = new File(ext, "iSpy/report_1.pdf");
		View save = shadowOf(d).getView().findViewWithTag("popup_fileclick_save");
		save.performClick();
		waitFor("the download started", () -> saved.exists());
		// The second press comes while the first download may still be running. It has to open its
		// own file, checked by its URI and its full 3000-byte length.
		save.performClick();
		waitFor("the second download opens its own file", () -> {
			Intent i = shadowOf(mActivity).peekNextStartedActivity();
			return i != null && Uri.fromFile(second).equals(i.getData()) && second.length() == 3000;
		});
		assertFalse(d.isShowing());
		// getNextStartedActivity consumes the intent that the wait above only peeked.
		assertEquals(Intent.ACTION_VIEW, shadowOf(mActivity).getNextStartedActivity().getAction());
		assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
		assertArrayEquals(pdf, Files.readAllBytes(second.toPath()));
		// once saved, a tap opens the file without a dialog
		r.findViewWithTag("ll_ptt_me_file").performClick();
		// No new dialog appears, and the tap opens report.pdf, not report_1.pdf.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Uri.fromFile(saved), shadowOf(mActivity).getNextStartedActivity().getData());

		pick("photo.png", false);
		waitFor("the image row", () -> mDlg.mMessageAdapter.getCount() == 2);
		r = row(mDlg.mMessageAdapter, 1);
		assertEquals(View.VISIBLE, r.findViewWithTag("ll_ptt_me_image").getVisibility());
		r.findViewWithTag("ll_ptt_me_image").performClick();
		Intent viewer = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(lo_imageviewer.class.getName(), viewer.getComponent().getClassName());
		// The image tap opens lo_imageviewer with the uploaded URL in the "url" extra.
		assertTrue(viewer.getStringExtra("url").endsWith("photo.png"));

		// lee's files: one gone from the server, sent with no size, and one named with a folder
		String url = mDlg.mMessageAdapter.getItem(0).getMessage();
		try (SecondUser lee = new SecondUser(mPorts[0], "token-lee-0002"))
		{
			lee.send(new PK_REQ_CHANNEL_MESSAGE("1001", "f1", "4", url.replace("report", "none"), "", "", "none.pdf", ""));
			lee.await("PK_RES_CHANNEL_MESSAGE");
			// This file is sent with type "4", a name that includes a folder, and a size of
			// "3000". The first one above had an empty size.
			lee.send(new PK_REQ_CHANNEL_MESSAGE("1001", "f2", "4", url, "", "", "May/summary.pdf", "3000"));
			lee.await("PK_RES_CHANNEL_MESSAGE");
		}
		waitFor("lee's rows", () -> mDlg.mMessageAdapter.getCount() == 4);
		// the failed download closes the dialog, opens nothing and leaves no file to open later
		shadowOf(mActivity).clearNextStartedActivities();
		row(mDlg.mMessageAdapter, 2).findViewWithTag("ll_ptt_other_file").performClick();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(failed).getView().findViewWithTag("popup_fileclick_save").performClick();
		waitFor("the failed download", () -> !failed.isShowing());
		// The 200 ms sleep and the idle give a late start or file write time to appear before the
		// checks.
		Thread.sleep(200);
		idle();
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		assertFalse(new File(ext, "iSpy/none.pdf").exists());
		// the other is saved under iSpy/ by its name and opened
		File summary = new File(ext, "iSpy/summary.pdf");
		row(mDlg.mMessageAdapter, 3).findViewWithTag("ll_ptt_other_file").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewWithTag("popup_fileclick_save").performClick();
		waitFor("the saved file opened", () -> {
			Intent i = shadowOf(mActivity).peekNextStartedActivity();
			return i != null && Uri.fromFile(summary).equals(i.getData()) && summary.length() == 3000;
		});
	}
}
