/*
 * Robolectric tests of the settings screen and of the Bluetooth talk button. The first test logs
 * in, opens the settings from the main pager and toggles settings one by one, checking after each
 * change the floor states on the talk key, the sounds, the vibration and the reconnect. The other
 * two tests either pick a bonded button on the settings screen or write its prefs directly, and
 * then check what the next launch does with it. Login, launch, idle and polling come from
 * AppTestBase. in1001 and network are static so that other test classes can use them. The shadow
 * socket is shared between tests, so the @After step disconnects the manager and closes the
 * socket's input feeder.
 */
package com.ixlanix.ispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** The settings screen and what each setting changes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase
{
	/**
	 * The address both creates the shadow device and, stored as "BluetoothDeviceID", lets the app
	 * find that device again.
	 */
	static final String BUTTON = "00:11:22:33:44:55";

	@After
	public void stopBluetooth() throws Exception
	{
		// The manager is a static field of the main screen; the null check covers runs in which it
		// was never set.
		if (CFmcActivity.mBTManager != null)
			CFmcActivity.mBTManager.disconnect();
		// the reader of the button's socket ends with its stream
		shadowOf(socket()).getInputStreamFeeder().close();
	}

	/** The one socket that Robolectric's devices hand out. */
	static BluetoothSocket socket() throws IOException
	{
		// The permission is granted on every call, so this helper works from @After as well as
		// from a test body.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// Any UUID gives that same socket, so a random one is enough.
		return ShadowBluetoothDevice.newInstance(BUTTON).createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	void key(int _action)
	{
		// The volume-up key is the talk key in these tests; only the action changes between press
		// and release.
		mActivity.dispatchKeyEvent(new KeyEvent(_action, KeyEvent.KEYCODE_VOLUME_UP));
	}

	void micIs(Enum.MIC_STATUS _status)
	{
		// Polled rather than asserted at once, because the floor changes only after the server
		// answers.
		waitFor("the mic " + _status, () -> mActivity.mMicStatus == _status);
	}

	/** kim in 1001: the re-entry after login, or a tap when that came before the VoIP registration. */
	static void in1001(AppTestBase _t)
	{
		CFmcActivity a = _t.mActivity;
		// Waits until the automatic re-entry of the last channel has been sent and the VoIP
		// registration reads "OK".
		_t.waitFor("the re-entry", () -> !a.mbSendLastEnterChannel && "OK".equals(a.mVoipRegStatus));
		// When the re-entry already reached 1001, no tap is made; otherwise the row at list
		// position 1 is tapped.
		if (!"1001".equals(CFmcActivity.mNowEnterChannel))
			a.mChannelsListView.getRefreshableView().performItemClick(null, 1, 0);
		_t.waitFor("kim in 1001", () -> "1001".equals(CFmcActivity.mNowEnterChannel) && a.mMicStatus == Enum.MIC_STATUS.ready_possible);
	}

	void click(lo_setting _s, int _id)
	{
		_s.findViewById(_id).performClick();
	}

	@Test
	public void settingsScreenStoresEachSettingAndTheAppFollowsIt() throws Exception
	{
		// an older app: the login tells of the update
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.ixlanix.ispy").versionCode = 0;
		loggedIn("kim", "kim1234");
		in1001(this);
		ImageView setting = (ImageView)mActivity.mMainPagerView.findViewWithTag("setting");
		assertEquals(R.drawable.icon_setting_new, shadowOf(setting.getDrawable()).getCreatedFromResId());
		setting.performClick();
		// Robolectric only records the started intent; the settings activity is then built from
		// that same intent.
		Intent open = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(lo_setting.class.getName(), open.getComponent().getClassName());
		lo_setting s = Robolectric.buildActivity(lo_setting.class, open).setup().get();

		assertEquals(View.VISIBLE, s.findViewById(R.id.lo_setting_update_layout).getVisibility());
		assertEquals(s.getString(R.string.lo_setting_update_version, "1"), ((TextView)s.findViewById(R.id.lo_setting_update_version)).getText().toString());
		click(s, R.id.lo_setting_update);
		Intent update = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		// The update link uses the local server's HTTP port, mPorts[1].
		assertEquals("http://localhost:" + mPorts[1] + "/files/ispy.apk", update.getDataString());

		// tap to talk, effect sounds off (vibration on)
		click(s, R.id.lo_setting_presstalk);
		click(s, R.id.lo_setting_effectsound);
		assertFalse(CFmcActivity.mStorage.getPressTalkOn());
		ShadowSoundPool sound = shadowOf(CFmcActivity.mBGM.mSoundPool);
		Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		key(KeyEvent.ACTION_DOWN);
		micIs(Enum.MIC_STATUS.using_me);
		// A 200 ms vibration shows that vibration stays on while the effect sounds are off.
		waitFor("the vibration", () -> shadowOf(vibrator).getMilliseconds() == 200);
		key(KeyEvent.ACTION_UP);
		// In tap mode the release keeps the floor, and the next press gives it back.
		assertEquals(Enum.MIC_STATUS.using_me, mActivity.mMicStatus);
		key(KeyEvent.ACTION_DOWN);
		micIs(Enum.MIC_STATUS.ready_possible);
		assertFalse(sound.wasResourcePlayed(R.raw.pttkey_send));

		// hold to talk, effect sounds at 3 of 10, no vibration
		click(s, R.id.lo_setting_presstalk);
		click(s, R.id.lo_setting_effectsound);
		((SeekBar)s.findViewById(R.id.lo_setting_effectvolume)).setProgress(3);
		assertEquals("3", ((TextView)s.findViewById(R.id.lo_setting_effectvolume_value)).getText().toString());
		click(s, R.id.lo_setting_vibrator);
		// Clears the earlier 200 ms so that the check below sees only this press.
		ShadowVibrator.reset();
		key(KeyEvent.ACTION_DOWN);
		micIs(Enum.MIC_STATUS.using_me);
		waitFor("the send sound", () -> sound.wasResourcePlayed(R.raw.pttkey_send));
		// Progress 3 of 10 becomes a playback volume of 3 / 10 = 0.3.
		assertEquals(0.3f, sound.getResourcePlaybacks(R.raw.pttkey_send).get(0).leftVolume, 0.001f);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		key(KeyEvent.ACTION_UP);
		// In hold mode the release moves the floor to request first, and then to ready_possible
		// once the server answers.
		assertEquals(Enum.MIC_STATUS.request, mActivity.mMicStatus);
		micIs(Enum.MIC_STATUS.ready_possible);

		// a silent reconnect after a change of network
		click(s, R.id.lo_setting_silencereconnect);
		// Going from Wi-Fi to mobile is the change that starts the reconnect; idle delivers each
		// broadcast.
		network(ConnectivityManager.TYPE_WIFI);
		idle();
		network(ConnectivityManager.TYPE_MOBILE);
		idle();
		assertTrue(CFmcActivity.mbReconnect);
		waitFor("the end of the reconnect", () -> !CFmcActivity.mbReconnect);
		// With the silent setting on, no network error sound plays during the reconnect.
		assertFalse(sound.wasResourcePlayed(R.raw.ptt_network_error));
	}

	@Test
	public void bluetoothButtonChosenInSettingsConnectsAtNextStartAndTalks() throws Exception
	{
		// Taken before the device is set up, so the test holds the socket that the app later
		// connects.
		BluetoothSocket socket = socket();
		BluetoothDevice button = ShadowBluetoothDevice.newInstance(BUTTON);
		shadowOf(button).setName("PTT-1");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(button));
		lo_setting s = Robolectric.buildActivity(lo_setting.class).setup().get();
		Button device = (Button)s.findViewById(R.id.lo_setting_bluetoothdevice);
		// The device picker stays disabled until Bluetooth PTT is switched on.
		assertFalse(device.isEnabled());
		click(s, R.id.lo_setting_bluetoothptt);
		assertTrue(device.isEnabled());
		device.performClick();
		// Item 0 is the single bonded device, named "PTT-1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("PTT-1", device.getText().toString());

		// the next start
		returningUser("kim", "kim1234");
		launch();
		// The ptt_msg0087 toast is the sign that the button connected.
		waitFor("the button connected", () -> ShadowToast.showedToast(mActivity.getString(R.string.ptt_msg0087)));
		in1001(this);
		// The button sends one character per event: 'P' takes the floor and 'R' gives it back.
		shadowOf(socket).getInputStreamFeeder().write('P');
		micIs(Enum.MIC_STATUS.using_me);
		shadowOf(socket).getInputStreamFeeder().write('R');
		micIs(Enum.MIC_STATUS.ready_possible);
	}

	@Test
	public void bluetoothButtonThatDoesNotAnswerShowsItsMessage() throws Exception
	{
		// Robolectric's socket fails its connect once closed
		BluetoothSocket socket = socket();
		shadowOf(socket).setConnectException(new IOException("no answer"));
		socket.close();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Bluetooth PTT on with a chosen device, written straight to the prefs so that no settings
		// screen is needed.
		prefs().edit().putBoolean("bluetoothptt", true).putString("BluetoothDeviceName", "PTT-1").putString("BluetoothDeviceID", BUTTON).commit();
		returningUser("kim", "kim1234");
		launch();
		waitFor("the failure", () -> ShadowToast.showedToast(mActivity.getString(R.string.ptt_msg0089)));
	}

	/** The device is on a network of that type now (the broadcast is delivered when the main looper runs). */
	static void network(int _type)
	{
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is set before the broadcast so that the receiver reads the new type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, _type, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
