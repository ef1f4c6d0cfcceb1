/*
 * Drives the favourite-user dialog against the test server after a login: it opens the dialog
 * through the view tagged favorite, then adds, renames and deletes groups, and adds and removes
 * members through long-press menus and the user search dialog. Each step ends with waitFor polling
 * groups(), which rebuilds the group labels from the dialog's adapter, so an assertion passes only
 * once the server round trip has refreshed the list. The helpers share mDlg, which must be set
 * before longPress or groups is called. answer acts on the latest AlertDialog, and so do the menu
 * clicks after longPress, so each must follow the dialog it targets.
 */
package com.ixlanix.ispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourite users: groups and members from the server, add, rename, delete, add by search. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteUserTest extends AppTestBase
{
	/**
	 * Set by the test after the favourite click and read by every helper, so helpers called before
	 * that point fail on null.
	 */
	Dlg_FavoriteUser mDlg;

	@Test
	public void groupsAndMembersChangedThroughServer()
	{
		loggedIn("kim", "kim1234");
		mActivity.findViewById(R.id.pager_main_title).getRootView().findViewWithTag("favorite").performClick();
		mDlg = mActivity.mFavoriteUserDlg;
		assertTrue(mDlg.isShowing());
		// Groups with members show their count in parentheses; the group added next shows none.
		waitFor("the groups", () -> groups().equals("[Drivers (1), Dispatch (1)]"));

		// a new group
		mDlg.findViewById(R.id.dialog_favorite_user_btn_plus).performClick();
		// The plus button opens a text dialog for the new group's name, answered here.
		answer("Night");
		waitFor("the new group", () -> groups().equals("[Drivers (1), Dispatch (1), Night]"));

		// rename it (group menu item 1)
		longPress(2);
		// With every group collapsed, flat position 2 is the third group; the index passed to
		// clickOnItem selects from that group's long-press menu.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		answer("Nights");
		waitFor("the renamed group", () -> groups().equals("[Drivers (1), Dispatch (1), Nights]"));

		// add members to Drivers (item 2): the search leaves out the user and the group's members
		longPress(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		final Dlg_SearchUser4 search = mDlg.mSearchUserDlg;
		assertTrue(search.isShowing());
		search.findViewById(R.id.dialog_searchuser_btn_select).performClick();
		// Pressing select with nothing checked keeps the dialog open and shows this toast.
		assertEquals(mActivity.getString(R.string.ptt_msg0075), ShadowToast.getTextOfLatestToast());
		((EditText)search.findViewById(R.id.dialog_searchuser_et_keyword)).setText("n");
		search.findViewById(R.id.dialog_searchuser_btn_search).performClick();
		// The search adapter stays null until the first results arrive, so the test polls for it
		// before reading counts.
		waitFor("search results", () -> search.mAdapter != null);
		assertEquals(1, search.mAdapter.getCount());
		assertEquals("choi", search.mAdapter.getItem(0).getUserName());
		((CheckBox)search.mAdapter.getView(0, null, search.mListView).findViewWithTag("check")).performClick();
		search.findViewById(R.id.dialog_searchuser_btn_select).performClick();
		assertFalse(search.isShowing());
		waitFor("the added member", () -> groups().equals("[Drivers (2), Dispatch (1), Nights]"));

		// delete lee from Drivers (member menu item 0), then the Nights group (group menu item 0)
		mDlg.mListView.expandGroup(0);
		// Expanding group 0 makes flat position 1 its first child, so the next long press reaches
		// a member row and opens the member menu rather than the group menu.
		assertEquals("Lee Jiwon", ((TextView)mDlg.mAdapter.getChildView(0, 0, false, null, mDlg.mListView).findViewWithTag("name")).getText().toString());
		longPress(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor("the member deleted", () -> groups().equals("[Drivers (1), Dispatch (1), Nights]"));
		assertEquals("Choi Hyun", ((TextView)mDlg.mAdapter.getChildView(0, 0, false, null, mDlg.mListView).findViewWithTag("name")).getText().toString());
		longPress(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor("the group deleted", () -> groups().equals("[Drivers (1), Dispatch (1)]"));
	}

	/** Types into the latest text dialog and presses its positive button. */
	void answer(String _text)
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Asserting that the dialog is showing makes a missing dialog fail here rather than text
		// being typed into an old one.
		assertTrue(d.isShowing());
		((EditText)shadowOf(d).getView()).setText(_text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Long-presses the row at that flat position of the list. */
	void longPress(int _flat)
	{
		ExpandableListView lv = mDlg.mListView;
		// The listener is called directly with a null view and id 0; it must return true, meaning
		// it consumed the press, or the assertion fails.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, _flat, 0));
	}

	/** The group rows as shown. */
	String groups()
	{
		List<String> re = new ArrayList<String>();
		// Before the first load the adapter is null, and the result "[]" keeps waitFor polling.
		if (mDlg.mAdapter != null)
			for (int i = 0; i < mDlg.mAdapter.getGroupCount(); i++)
				re.add(((TextView)mDlg.mAdapter.getGroupView(i, false, null, mDlg.mListView).findViewById(R.id.tvGroup)).getText().toString());
		// List.toString joins the labels as "[a, b]", the form the test's literals use.
		return re.toString();
	}
}
