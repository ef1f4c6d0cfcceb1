/*
 * Robolectric tests of the app's start. A plain launch creates the manager and shows the login
 * popup with the version. A root marker file makes the start show only an exit dialog. A
 * provisioning address set before launch makes the start follow the provisioning chain until a
 * failure dialog appears. The default ProxySelector is swapped for one test and restored
 * afterwards.
 */
package com.ixlanix.ispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start and the licence check. */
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
		// A normal start shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rootedDeviceOnlyShowsExitDialog() throws Exception
	{
		// A su file at this path under external storage is enough to take the rooted branch.
		File su = new File(Environment.getExternalStorageDirectory() + "/system/xbin/su");
		su.getParentFile().mkdirs();
		su.createNewFile();
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("rooting phone is exit", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		// On that branch the login popup is never created.
		assertNull(mActivity.mpwLogin);
	}

	@Test
	public void firstStartAsksLicenceAndEndsInProvisionFailedDialog()
	{
		// the chain's http:// addresses reach the provisioning stand-in through a proxy
		final List<String> asked = new CopyOnWriteArrayList<String>();
		final List<URI> failed = new CopyOnWriteArrayList<URI>();
		// Kept so that the finally block can restore it and later tests in the same JVM are not
		// proxied.
		ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector()
		{
			@Override
			public List<Proxy> select(URI _uri)
			{
				// Other schemes connect directly; only http requests are redirected.
				if (!_uri.getScheme().equals("http"))
					return Arrays.asList(Proxy.NO_PROXY);
				// Records host and path of each request, so the order of the chain can be
				// asserted.
				asked.add(_uri.getHost() + _uri.getPath());
				return Arrays.asList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", mPorts[1])));
			}

			@Override
			public void connectFailed(URI _uri, SocketAddress _sa, IOException _e)
			{
				// Any failed proxy connect lands here; an empty list means every request reached
				// the local server.
				failed.add(_uri);
			}
		});
		try
		{
			// The chain starts at this https address, but each recorded request is plain http, and
			// it moves on to a2 and a3 before failing.
			CFmcActivity.mProvisionUrl = "https://a1.provision.example";
			launch();
			waitFor("the provision failed dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		finally
		{
			ProxySelector.setDefault(before);
		}
		assertEquals(Arrays.asList("a1.provision.example/PTTServerLink/group.html", "a2.provision.example/PTTServerLink/group.html",
				"a3.provision.example/PTTServerLink/group.html"), asked);
		assertTrue(failed.isEmpty());
		assertEquals("http://a3.provision.example", CFmcActivity.mProvisionUrl);
		assertEquals(mActivity.getString(R.string.ptt_msg0120),
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A failed provision leaves no client socket and no completed login.
		assertNull(CFmcActivity.mClientSocket);
		assertFalse(GlobalStorage.mPrefs.getBoolean("logincomplite", false));
	}
}
