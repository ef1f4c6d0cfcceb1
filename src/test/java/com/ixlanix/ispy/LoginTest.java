/*
 * Tests logging in through the main activity against a server started in the test process.
 * stopLogin runs after each test: it stops the reading of every connection collected in mFailed
 * and clears the static update flag, so that state does not reach the next test. The tests check
 * what a successful login stores in preferences and sets in the SIP core. Another restarts the
 * server with changed data to see a required update, other codecs, SRTP and location updates.
 * Others cover the form after a wrong password and a stored token the server rejects.
 * enabledCodecs gives the core's enabled audio then video payload types as strings.
 */
package com.ixlanix.ispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrario.ptt.server.Main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.PayloadType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in: a returning user, the server's answers, the login form. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase
{
	/** Connections of failed logins, which the app leaves reading. */
	final List<CFmcActivity.ClientSocket> mFailed = new ArrayList<CFmcActivity.ClientSocket>();

	@After
	public void stopLogin()
	{
		// Each connection left by a failed login is only recorded during a test; clearing
		// mbRunnable here lets its reading end once the test is over.
		for (CFmcActivity.ClientSocket s : mFailed)
			s.mbRunnable = false;
		CFmcActivity.mbCanUpdate = false;
	}

	@Test
	public void returningUserFindsServerLogsInAndRegisters()
	{
		// version 0 is older than the server's version 1: an update is offered ("Y")
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.ixlanix.ispy").versionCode = 0;
		// With the version code set to 0 just above, the login runs with an update on offer, yet
		// the main pager must still show and the form be closed.
		loggedIn("kim", "kim1234");
		assertFalse(mActivity.mpwLogin.isShowing());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.lo_main_viewpager).getVisibility());
		// Provisioning results kept in preferences: the server address and socket port, the
		// company name, an upload URL on the HTTP port, and a token of 36 characters.
		assertEquals("localhost", prefs().getString("ActivityServerIP", ""));
		assertEquals(Integer.toString(mPorts[0]), prefs().getString("ActivityServerPort", ""));
		assertEquals("Acme Logistics", prefs().getString("companyname", ""));
		assertEquals("http://localhost:" + mPorts[1] + "/upload", prefs().getString("file_upload_url", ""));
		assertEquals(36, prefs().getString("logintoken", "").length());
		assertNotNull(mActivity.mKeepAliveTimer);
		// Codec and encryption checks wait for registration to be OK first.
		waitFor("the SIP registration", () -> "OK".equals(mActivity.mVoipRegStatus));
		// acme's codecs (audio 0,6,7, video 1) and encryption (rtp) are the core's
		assertEquals(Arrays.asList("speex/8000", "PCMU/8000", "PCMA/8000", "H264/90000"), enabledCodecs());
		assertEquals("None", CFmcManager.getLc().getConfig().getString("sip", "media_encryption", ""));
		assertEquals(R.drawable.icon_setting_new,
				shadowOf(((ImageView)mActivity.mMainPagerView.findViewWithTag("setting")).getDrawable()).getCreatedFromResId());
		// the device information goes to the server once, and is kept when it is saved there
		waitFor("the saved device information", () -> Build.VERSION.RELEASE.equals(prefs().getString("info_osversion", "")));
	}

	@Test
	public void requiredUpdateEncryptionCodecsAndLocationFromServer() throws Exception
	{
		// the stand-in's data: version 2 required (the app is 1); acme with SRTP, speex and AMR wide-band, VP8, location
		File dir = Files.createTempDirectory("pttdata").toFile();
		// Reads the default server data, sets the app version and required version to 2 and edits
		// the first company. It is written into a temporary directory with the key store and
		// images copied beside it, so a server started from that file serves the changed data.
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(Main.DEFAULT_DATA).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		data.getAsJsonObject("app").addProperty("required", 2);
		data.getAsJsonObject("app").addProperty("version", 2);
		JsonObject acme = data.getAsJsonArray("companies").get(0).getAsJsonObject();
		acme.addProperty("encryption", "srtp");
		acme.addProperty("audiocodecs", "1,10");
		acme.addProperty("videocodecs", "2");
		acme.addProperty("uselocation", "Y");
		Files.write(new File(dir, "pttdata.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		Files.copy(new File("stubs/pttserver.p12").toPath(), new File(dir, "pttserver.p12").toPath());
		new File(dir, "images").mkdir();
		for (File f : new File("stubs/images").listFiles())
			Files.copy(f.toPath(), new File(dir, "images/" + f.getName()).toPath());
		// The new server's ports replace mPorts and the provisioning URL moves to its HTTP port,
		// so the login below goes to this server and not the one the base class started.
		mPorts = Main.Start(0, 0, new File(dir, "pttdata.json").getPath());
		CFmcActivity.mProvisionUrl = "http://localhost:" + mPorts[1];
		// The location permission is granted first so the app can register for location updates
		// when the company asks for location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);

		loggedIn("kim", "kim1234");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals(mActivity.getString(R.string.ptt_msg0105), shadowOf(update).getTitle().toString());
		assertEquals(mActivity.getString(R.string.ptt_msg0106), shadowOf(update).getMessage().toString());
		// Audio codecs 1 and 10 and video codec 2 in the data come out as these three enabled
		// types, in place of the four of the previous test.
		assertEquals(Arrays.asList("speex/16000", "AMR-WB/16000", "VP8/90000"), enabledCodecs());
		assertEquals("SRTP", CFmcManager.getLc().getConfig().getString("sip", "media_encryption", ""));
		LocationManager lm = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);
		// The activity itself is the one listener registered for network-provider updates.
		assertEquals(Arrays.asList(mActivity), shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER));
	}

	@Test
	public void wrongPasswordBringsFormBackThenFormLogsIn()
	{
		// A stored user with a wrong password, so the automatic login fails and the form comes
		// back.
		returningUser("kim", "kim0000");
		launch();
		View form = mActivity.mpwLogin.getContentView();
		EditText id = (EditText)form.findViewById(R.id.popup_login_et_id);
		EditText password = (EditText)form.findViewById(R.id.popup_login_et_password);
		EditText company = (EditText)form.findViewById(R.id.popup_login_et_company);
		TextView title = (TextView)form.findViewById(R.id.popup_login_title);
		View login = form.findViewById(R.id.popup_login_bt_login);
		String failed = mActivity.getString(R.string.ptt_msg0104);
		// The form is back once its title shows the failure string; then the fields are enabled,
		// the login button shown and the progress hidden.
		waitFor("the failure title", () -> failed.equals(title.getText().toString()));
		assertTrue(id.isEnabled() && password.isEnabled() && company.isEnabled());
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.popup_login_progress).getVisibility());

		// the member-join page for the typed company
		form.findViewById(R.id.popup_login_bt_create_account).performClick();
		// The create-account button starts lo_create_account; its web view loads the member-join
		// page with the company typed in the form as the com parameter.
		Intent join = shadowOf(mActivity).getNextStartedActivity();
		lo_create_account page = Robolectric.buildActivity(lo_create_account.class, join).setup().get();
		assertEquals(CFmcActivity.mProvisionUrl + "/service/memberjoin/?grp=iSpy&lang=en_US&com=acme",
				shadowOf((WebView)page.findViewById(R.id.lo_create_account_webview)).getLastLoadedUrl());

		// an empty id, password or company sends nothing, by the button or by Enter
		CFmcActivity.ClientSocket first = CFmcActivity.mClientSocket;
		mFailed.add(first);
		for (EditText empty : new EditText[] { id, password, company })
		{
			// Each pass fills all three fields and then empties one, tries both the button and
			// Enter, and expects the same socket and still-enabled fields.
			id.setText("kim");
			password.setText("kim1234");
			company.setText("acme");
			empty.setText("");
			login.performClick();
			enter(company);
			assertSame(first, CFmcActivity.mClientSocket);
			assertTrue(id.isEnabled());
		}

		// Enter in the company field sends the form: another wrong password fails again
		id.setText("kim");
		password.setText("kim9999");
		company.setText("acme");
		enter(company);
		// A complete form disables the fields at once and opens a new connection; that one is also
		// recorded for stopLogin, and the fields come back enabled when the login fails.
		assertFalse(id.isEnabled());
		assertNotSame(first, CFmcActivity.mClientSocket);
		mFailed.add(CFmcActivity.mClientSocket);
		waitFor("the second failure", () -> id.isEnabled());

		password.setText("kim1234");
		login.performClick();
		// The correct password finally logs in: the channel list fills and the form closes.
		waitFor("login and channel list", () -> mActivity.mChannelsListAdapter != null && mActivity.mChannelsListAdapter.getCount() > 0);
		assertFalse(mActivity.mpwLogin.isShowing());
	}

	@Test
	public void unknownTokenEndsInNonNormalPathDialogAndForgetsLogin()
	{
		// A stored login whose token the server does not know, with the server's address and port
		// as a returning user would have them.
		prefs().edit().putBoolean("logincomplite", true).putString("logintoken", "token-kim-9999")
				.putString("ActivityServerIP", "localhost").putString("ActivityServerPort", Integer.toString(mPorts[0])).commit();
		launch();
		waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Have access to the non-normal path.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the dialog, the token is stored as an empty string and logincomplite is false, so
		// the next start asks for a login again.
		assertEquals("", prefs().getString("logintoken", null));
		assertFalse(prefs().getBoolean("logincomplite", true));
	}

	static void enter(View _v)
	{
		// A full key press, down then up, as a keyboard sends it.
		_v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		_v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	static List<String> enabledCodecs()
	{
		List<String> on = new ArrayList<String>();
		// Audio codecs are listed before video ones, each enabled payload type as its string, such
		// as speex/8000, so lists compare in order.
		for (PayloadType[] list : new PayloadType[][] { CFmcManager.getLc().getAudioCodecs(), CFmcManager.getLc().getVideoCodecs() })
			for (PayloadType pt : list)
				if (CFmcManager.getLc().isPayloadTypeEnabled(pt))
					on.add(pt.toString());
		return on;
	}
}
