/*
 * Tests private channels from the logged-in user's channel list, with other users connected
 * through SecondUser to receive the server's broadcasts. Creating goes through the create dialog
 * and its member search. Modifying, deleting and channel info are reached from the menu a long
 * press on a channel row opens. position turns a channel code into a list position past the header
 * row, longPress uses it to fire the row's long-click listener and returns the menu, and names
 * reduces member or search items to user names for comparison. recycled checks that a reused row
 * drops the photo of the user it showed before.
 */
package com.ixlanix.ispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.melrario.ptt.packet.Item_Channel;
import com.melrario.ptt.packet.Item_ChannelUser;
import com.melrario.ptt.packet.Item_SearchUser;
import com.melrario.ptt.packet.PK_REQ_DELETE_PRIVATE_CHANNEL;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Private channels: create with member search, modify, delete, channel info. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChannelTest extends AppTestBase
{
	@Test
	public void createWithImageAndSearchedMembersReachesMember() throws Exception
	{
		loggedIn("kim", "kim1234");
		// The row count before creating is kept because the new channel is expected at index rows,
		// appended after the existing ones.
		int rows = mActivity.mChannelsListAdapter.getCount();
		try (SecondUser lee = new SecondUser(mPorts[0], "token-lee-0002"))
		{
			mActivity.findViewById(R.id.pager_channels_btn_plus).performClick();
			final Dlg_CreatePrivateChannel dlg = mActivity.mCreatePrivateChannelDlg;
			assertTrue(dlg.isShowing());
			// The member list starts with only the logged-in user.
			assertEquals("[kim]", names(dlg.MemberItems));

			// an empty name sends nothing; a blank one is refused by the server and send comes back
			dlg.mBtnSend.performClick();
			assertEquals(mActivity.getString(R.string.dlg_channel_name_empty), ShadowToast.getTextOfLatestToast());
			((EditText)dlg.findViewById(R.id.dlg_create_private_channel_et_name)).setText("  ");
			dlg.mBtnSend.performClick();
			assertFalse(dlg.mBtnSend.isEnabled());
			waitFor("the refusal", () -> dlg.mBtnSend.isEnabled());
			assertEquals(mActivity.getString(R.string.ptt_msg0016), ShadowToast.getTextOfLatestToast());
			assertTrue(dlg.isShowing());

			((EditText)dlg.findViewById(R.id.dlg_create_private_channel_et_name)).setText("Field Team");
			dlg.findViewById(R.id.dlg_create_private_channel_rb_twoway).performClick();
			dlg.findViewById(R.id.dlg_create_private_channel_cb_video).performClick();

			// the image: picked in the file explorer, uploaded, its download URL goes with the channel
			File img = new File(mActivity.getFilesDir(), "team.png");
			// An 8 by 8 PNG is written to the files directory so the picker result can name a real
			// file.
			try (FileOutputStream out = new FileOutputStream(img))
			{
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			dlg.mIvImage.performClick();
			Intent pick = shadowOf(mActivity).getNextStartedActivity();
			assertEquals(lo_file_explorer.class.getName(), pick.getComponent().getClassName());
			// The file explorer result hands the path back; the upload ends when mImageUrl is set
			// and send is enabled again.
			shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filepath", img.getPath()));
			waitFor("the upload", () -> dlg.mImageUrl.length() > 0 && dlg.mBtnSend.isEnabled());

			dlg.findViewById(R.id.dlg_create_private_channel_btn_add_member).performClick();
			final Dlg_SearchUser search = dlg.mSearchUserDlg;
			assertTrue(search.isShowing());
			// no search yet: select only tells to search; an empty keyword sends nothing
			search.findViewById(R.id.dialog_searchuser_btn_select).performClick();
			assertEquals(mActivity.getString(R.string.ptt_msg0075), ShadowToast.getTextOfLatestToast());
			search.findViewById(R.id.dialog_searchuser_btn_search).performClick();
			// The main looper is run 300 ms ahead and the test also sleeps 300 ms of real time
			// before idling again, so background work of the search has had time; no adapter then
			// means the empty keyword sent nothing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			Thread.sleep(300);
			idle();
			assertNull(search.mAdapter);

			// "n": Kim Minsu (the user), Lee Jiwon, Choi Hyun; Jung Yuna is of another company
			search("n", search.findViewById(R.id.dialog_searchuser_et_keyword), search.findViewById(R.id.dialog_searchuser_btn_search));
			waitFor("search results", () -> search.mAdapter != null);
			// The logged-in user and the user of another company are left out of the results, so
			// the keyword gives two rows.
			assertEquals("[lee, choi]", names(search.mAdapter.items));
			// Row 0 has a photo and row 1 has none, which is what recycled needs.
			recycled(search.mAdapter, 0, 1);
			search.mListView.performItemClick(null, 0, 0);	// a tap adds lee at once
			assertEquals("[kim, lee]", names(dlg.MemberItems));
			assertTrue(search.isShowing());

			// A second search leaves out users who are already members, so only one result
			// remains.
			search("n", search.findViewById(R.id.dialog_searchuser_et_keyword), search.findViewById(R.id.dialog_searchuser_btn_search));
			waitFor("results without the chosen", () -> names(search.mAdapter.items).equals("[choi]"));
			((CheckBox)search.mAdapter.getView(0, null, search.mListView).findViewWithTag("check")).performClick();
			search.findViewById(R.id.dialog_searchuser_btn_select).performClick();
			assertFalse(search.isShowing());
			assertEquals("[kim, lee, choi]", names(dlg.MemberItems));

			dlg.mBtnSend.performClick();
			waitFor("the channel made", () -> !dlg.isShowing());
			assertEquals(mActivity.getString(R.string.ptt_msg0015), ShadowToast.getTextOfLatestToast());
			waitFor("its row", () -> mActivity.mChannelsListAdapter.getCount() == rows + 1);
			// The new row is the one at index rows; its name, type, video flag, maker and admin
			// flag are joined into one string to compare.
			Item_Channel made = mActivity.mChannelsListAdapter.getItem(rows);
			assertEquals("Field Team twoway Y kim Y", made.getName() + " " + made.getType() + " " + made.getVideo() + " "
					+ made.getMakerID() + " " + made.getisAdmin());
			assertEquals(dlg.mImageUrl, made.getImage());
			String b = lee.await("PK_BROADCAST_CREATE_CHANNEL");
			// The member's broadcast names the channel and marks that member as not admin.
			assertTrue(b, b.contains("Field Team") && b.contains("\"isadmin\":\"N\""));
		}

		// another's channel offers only the view: channel info with the members from the server
		PopupMenu popup = longPress("2001");
		assertEquals(1, popup.getMenu().size());
		popup.getMenu().performIdentifierAction(R.id.memu_other_private_channel_view, 0);
		final Dlg_ChannelInfo info = mActivity.mChannelInfoDlg;
		assertTrue(info.isShowing());
		// The members come from the server after the dialog shows, hence the wait for three.
		waitFor("the members", () -> info.MemberItems.size() == 3);
		assertEquals("[kim, lee, park]", names(info.MemberItems));
		recycled(info.mAdapter, 1, 2);
		info.dismiss();

		// its maker deletes it while the menu is open: the row goes, and the view then fails
		popup = longPress("2001");
		try (SecondUser park = new SecondUser(mPorts[0], "token-park-0003"))
		{
			park.send(new PK_REQ_DELETE_PRIVATE_CHANNEL("2001"));
			waitFor("the row removed", () -> mActivity.mChannelsListAdapter.GetChannelInfo("2001") == null);
		}
		popup.getMenu().performIdentifierAction(R.id.memu_other_private_channel_view, 0);
		waitFor("the refusal", () -> mActivity.getString(R.string.ptt_msg0043).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(info.MemberItems.isEmpty());
	}

	@Test
	public void modifyEnteredChannelThenDeleteIt() throws Exception
	{
		loggedIn("park", "park1234");
		ListView lv = mActivity.mChannelsListView.getRefreshableView();
		// Item positions count the header row, which position adds.
		lv.performItemClick(null, position("2001"), 0);
		waitFor("2001 entered", () -> CFmcActivity.mNowEnterChannel.equals("2001"));
		assertEquals(View.VISIBLE, mActivity.mBtnPTT.getVisibility());

		try (SecondUser kim = new SecondUser(mPorts[0], "token-kim-0001"); SecondUser lee = new SecondUser(mPorts[0], "token-lee-0002"))
		{
			PopupMenu popup = longPress("2001");
			// On the user's own channel the menu has three items; modify, view and delete are used
			// below.
			assertEquals(3, popup.getMenu().size());
			popup.getMenu().performIdentifierAction(R.id.memu_my_private_channel_modify, 0);
			final Dlg_ModifyPrivateChannel dlg = mActivity.mModifyPrivateChannelDlg;
			assertTrue(dlg.isShowing());
			// Members load from the server, so the dialog is checked only after three are listed.
			waitFor("the members", () -> dlg.MemberItems.size() == 3);
			assertEquals("[kim, lee, park]", names(dlg.MemberItems));

			dlg.findViewById(R.id.dlg_modify_private_channel_btn_add_member).performClick();
			final Dlg_SearchUser2 search = dlg.mSearchUserDlg;
			search("n", search.findViewById(R.id.dialog_searchuser_et_keyword), search.findViewById(R.id.dialog_searchuser_btn_search));
			waitFor("search results", () -> search.mAdapter != null);
			// All three members are left out of the search, so one result remains; a tap adds it
			// and the search is closed by hand.
			assertEquals("[choi]", names(search.mAdapter.items));
			search.mListView.performItemClick(null, 0, 0);
			search.dismiss();

			ListView members = (ListView)dlg.findViewById(R.id.dlg_modify_private_channel_listview);
			// Row 2 is the user's own: its admin button changes nothing and its delete button is
			// hidden. Removing the row at index 1 shifts the others, giving three members with the
			// first two admins.
			View own = dlg.mAdapter.getView(2, null, members);
			own.findViewWithTag("btn_admin").performClick();	// the user's own flag stays
			assertEquals(View.INVISIBLE, own.findViewWithTag("btn_delete").getVisibility());
			dlg.mAdapter.getView(0, null, members).findViewWithTag("btn_admin").performClick();	// kim becomes admin
			dlg.mAdapter.getView(1, null, members).findViewWithTag("btn_delete").performClick();	// lee leaves
			assertEquals("[kim, park, choi]", names(dlg.MemberItems));
			assertEquals("Y Y", dlg.MemberItems.get(0).getAdmin() + " " + dlg.MemberItems.get(1).getAdmin());
			dlg.findViewById(R.id.dlg_modify_private_channel_rb_twoway).performClick();
			((EditText)dlg.findViewById(R.id.dlg_modify_private_channel_et_name)).setText("Night Crew");
			dlg.findViewById(R.id.dlg_modify_private_channel_btn_send).performClick();

			waitFor("the change", () -> !dlg.isShowing());
			// The wait is on the row's type, since the dialog closing alone does not show the list
			// has been updated.
			waitFor("the row changed", () -> mActivity.mChannelsListAdapter.GetChannelInfo("2001").getType().equals("twoway"));
			assertEquals(mActivity.getString(R.string.ptt_msg0092), ShadowToast.getTextOfLatestToast());
			assertEquals("Night Crew", mActivity.mChannelsListAdapter.GetChannelName("2001"));
			assertTrue(mActivity.mtvChannelName.getText().toString().endsWith(": Night Crew"));
			// the entered channel turns two-way: the PTT button gives way to the two-way mic and its call
			assertEquals(View.VISIBLE, mActivity.mBtnTwowayMic.getVisibility());
			assertEquals(View.GONE, mActivity.mBtnPTT.getVisibility());
			assertEquals("2001", mActivity.mCurrentCallNumber);
			// The removed member gets a delete broadcast for the channel and the remaining member
			// a modify broadcast with the new name and admin flag.
			assertTrue(lee.await("PK_BROADCAST_DELETE_CHANNEL").contains("2001"));
			String m = kim.await("PK_BROADCAST_MODIFY_CHANNEL");
			assertTrue(m, m.contains("Night Crew") && m.contains("\"isadmin\":\"Y\""));

			popup = longPress("2001");
			popup.getMenu().performIdentifierAction(R.id.memu_my_private_channel_view, 0);
			final Dlg_ChannelInfo info = mActivity.mChannelInfoDlg;
			// Channel info from the server now shows the changed members, the first one admin.
			waitFor("the new members", () -> info.MemberItems.size() == 3);
			assertEquals("[kim, park, choi]", names(info.MemberItems));
			assertEquals("Y", info.MemberItems.get(0).getAdmin());
			info.dismiss();

			// delete: the result toast, the row goes, and the entered channel is left
			longPress("2001").getMenu().performIdentifierAction(R.id.memu_my_private_channel_delete, 0);
			waitFor("the row removed", () -> mActivity.mChannelsListAdapter.GetChannelInfo("2001") == null);
			assertTrue(ShadowToast.showedToast(mActivity.getString(R.string.ptt_msg0017)));
			assertEquals("Night Crew " + mActivity.getString(R.string.ptt_msg0046), ShadowToast.getTextOfLatestToast());
			assertEquals("", CFmcActivity.mNowEnterChannel);
			assertFalse(mActivity.mBtnExitChannel.isEnabled());
			assertTrue(kim.await("PK_BROADCAST_DELETE_CHANNEL").contains("2001"));
		}
	}

	/** a row that showed a user's photo, used again for a user with none, shows and opens no photo */
	void recycled(ArrayAdapter<?> _a, int _with, int _without)
	{
		// A fresh row for the user with a photo is built and its photo awaited; the same view is
		// then bound to the user without one and must show no image and take no click.
		View r = _a.getView(_with, null, null);
		ImageView p = (ImageView)r.findViewWithTag("pimage");
		waitFor("the photo", () -> p.getDrawable() != null);
		_a.getView(_without, r, null);
		assertNull(p.getDrawable());
		assertFalse(p.hasOnClickListeners());
	}

	static void search(String _keyword, View _edit, View _button)
	{
		((EditText)_edit).setText(_keyword);
		_button.performClick();
	}

	int position(String _code)
	{
		// Returns the first matching row's index plus one for the header, or fails the test if no
		// row has that code.
		for (int i = 0; i < mActivity.mChannelsListAdapter.getCount(); i++)
			if (mActivity.mChannelsListAdapter.getItem(i).getCode().equals(_code))
				return i + 1;	// the list's header row comes first
		throw new AssertionError("no row " + _code);
	}

	/** Long-presses the channel's row and gives the menu shown. */
	PopupMenu longPress(String _code)
	{
		ListView lv = mActivity.mChannelsListView.getRefreshableView();
		// Calls the long-click listener directly and asserts it consumed the press; the menu it
		// showed is the latest popup.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, lv, position(_code), 0));
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	static String names(List<?> _items)
	{
		List<String> re = new ArrayList<String>();
		// Any item that is not an Item_ChannelUser is cast to Item_SearchUser, so lists of other
		// types make this throw.
		for (Object o : _items)
			re.add(o instanceof Item_ChannelUser ? ((Item_ChannelUser)o).getUserName()
					: ((Item_SearchUser)o).getUserName());
		return re.toString();
	}
}
