/*
 * Creates files and a folder with set sizes and modification times in Robolectric's external
 * storage, then opens the explorer activity and checks the listing order, the sort and favourites
 * menus, folder navigation with the back key, and the path returned when a file is tapped. names
 * reads the adapter as shown, tap turns a name into its row index, and choose clicks a toolbar
 * button and then an item in the dialog it opens.
 */
package com.ixlanix.ispy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The file explorer, over the device's external storage. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest extends AppTestBase
{
	/**
	 * With _dirs false, folders are skipped, so the list's indexes then no longer match the rows.
	 */
	static List<String> names(lo_file_explorer _ex, boolean _dirs)
	{
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < _ex.mAdapter.getCount(); i++)
			if (_dirs || !_ex.mAdapter.getItem(i).mbDir)
				l.add(_ex.mAdapter.getItem(i).mName);
		return l;
	}

	static void file(File _f, int _size, long _modified) throws Exception
	{
		// Writing _size zero bytes makes the file's length equal _size. The time is set after the
		// write because writing updates it.
		Files.write(_f.toPath(), new byte[_size]);
		_f.setLastModified(_modified);
	}

	static void choose(lo_file_explorer _ex, int _button, int _item)
	{
		_ex.findViewById(_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(_item);
	}

	void tap(lo_file_explorer _ex, String _name)
	{
		// The index comes from the full list, folders included; an absent name gives -1.
		_ex.mListView.performItemClick(null, names(_ex, true).indexOf(_name), 0);
	}

	@Test
	public void browsesSortsJumpsToFavouritesAndReturnsThePickedFile() throws Exception
	{
		File ext = Environment.getExternalStorageDirectory();
		File dir = new File(ext, "b_dir");
		dir.mkdirs();
		// a.txt is oldest and smallest, c.pdf newest and largest, and b_dir sits between them in
		// time. The folder's time is set after inner.doc is written, because adding a file changes
		// a directory's time.
		file(new File(ext, "a.txt"), 10, 1000000000000L);
		file(new File(ext, "c.pdf"), 2000, 1300000000000L);
		file(new File(dir, "inner.doc"), 5, 1200000000000L);
		dir.setLastModified(1200000000000L);

		lo_file_explorer ex = Robolectric.buildActivity(lo_file_explorer.class).setup().get();
		// The first listing is in name order.
		assertEquals(Arrays.asList("a.txt", "b_dir", "c.pdf"), names(ex, true));
		choose(ex, R.id.lo_file_explorer_sort, 1);
		// Sort item 1 lists newest first: c.pdf, then b_dir, then a.txt.
		assertEquals(Arrays.asList("c.pdf", "b_dir", "a.txt"), names(ex, true));
		choose(ex, R.id.lo_file_explorer_sort, 2);
		// Sort item 2 puts c.pdf (2000 bytes) before a.txt (10 bytes); folders are left out of
		// this check.
		assertEquals(Arrays.asList("c.pdf", "a.txt"), names(ex, false));
		// the order is kept for the next opening
		lo_file_explorer again = Robolectric.buildActivity(lo_file_explorer.class).setup().get();
		// A fresh activity shows the same order, so the sort choice is stored outside the
		// activity.
		assertEquals(Arrays.asList("c.pdf", "a.txt"), names(again, false));
		// back at the top closes it
		assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(again.isFinishing());

		tap(ex, "b_dir");
		assertEquals(Arrays.asList("inner.doc"), names(ex, true));
		assertTrue(((android.widget.TextView)ex.findViewById(R.id.lo_file_explorer_path)).getText().toString().endsWith("b_dir"));
		assertTrue(ex.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Back in a subfolder returns to the root's three entries and leaves the activity open.
		assertEquals(3, names(ex, true).size());
		assertFalse(ex.isFinishing());

		choose(ex, R.id.lo_file_explorer_fav, 2);
		// Favourite item 2 creates the Download folder if needed and opens it, which shows no
		// entries.
		assertTrue(new File(ext, "Download").isDirectory());
		assertEquals(0, ex.mAdapter.getCount());
		choose(ex, R.id.lo_file_explorer_fav, 0);
		assertTrue(new File(ext, "iSpy").isDirectory());
		choose(ex, R.id.lo_file_explorer_fav, 1);
		// Favourite item 1 returns to the root, still sorted by size.
		assertEquals(Arrays.asList("c.pdf", "a.txt"), names(ex, false));

		tap(ex, "a.txt");
		assertTrue(ex.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ex).getResultCode());
		// The picked file's full path comes back in the "filepath" extra with RESULT_OK.
		assertEquals(new File(ext, "a.txt").getPath(), shadowOf(ex).getResultIntent().getStringExtra("filepath"));
	}
}
