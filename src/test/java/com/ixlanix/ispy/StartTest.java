package com.ixlanix.ispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 the start and J2 the licence check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase
{
	@Test
	public void launcherOpensMainScreenWithLoginPopup()
	{
		launch();
		assertTrue(CFmcManager.isInstanciated());
		waitFor("the login popup", () -> mActivity.mpwLogin.isShowing());
		assertEquals("V 1.0.1", ((TextView)mActivity.mpwLogin.getContentView().findViewById(R.id.popup_version)).getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rootedDeviceOnlyShowsExitDialog() throws Exception
	{
		File su = new File(Environment.getExternalStorageDirectory() + "/system/xbin/su");
		su.getParentFile().mkdirs();
		su.createNewFile();
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("rooting phone is exit", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		assertNull(mActivity.mpwLogin);
	}

	@Test
	public void firstStartAsksLicenceAndEndsInProvisionFailedDialog()
	{
		CFmcActivity.mProvisionUrl = "https://a1.provision.example";
		launch();
		waitFor("the provision failed dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("http://a3.provision.example", CFmcActivity.mProvisionUrl);
		assertEquals(mActivity.getString(R.string.ptt_msg0120),
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(CFmcActivity.mClientSocket);
		assertFalse(GlobalStorage.mPrefs.getBoolean("logincomplite", false));
	}
}
