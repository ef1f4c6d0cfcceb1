package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Owns the LinphoneCore of the PTT service. CFmcService creates it (createAndStart) and destroys
 * it; in between a timer has the core's iterate() run on the main thread every 20 ms, so the
 * listeners that the screens add with getLc().addListener(...) hear registrations and calls on the
 * main thread. It also places and ends the SIP calls and routes the call audio.
 */
public class CFmcManager
{
	private static final String TAG = "CFmcManager";
	/**
	 * 20 ms gives up to 50 iterations a second.
	 */
	private static final long ITERATE_PERIOD_MS = 20;

	private static CFmcManager instance;
	private static boolean mGsmIdle = true;
	private static SensorManager mSensorManager;
	private static SensorEventListener mProximityListener;

	public String mLinphoneConfigFile;

	private final Context mContext;
	private final AudioManager mAudioManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LinphoneCore mLc;
	private Timer mIterateTimer;
	// one iterate at a time waits on the main thread, however long the main thread is busy
	private final AtomicBoolean mIterateQueued = new AtomicBoolean(false);

	private final Runnable mIterate = new Runnable()
	{
		@Override
		public void run()
		{
			// The flag is cleared before iterate, so a tick during a long iterate already queues
			// the next one.
			mIterateQueued.set(false);
			mLc.iterate();
		}
	};

	private final LinphoneCoreListenerBase mListener = new LinphoneCoreListenerBase()
	{
		@Override
		public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message)
		{
			// The phone is in call mode from the first call until the last one is released.
			if (state == LinphoneCall.State.OutgoingInit)
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			else if (state == LinphoneCall.State.CallReleased && lc.getCallsNb() == 0)
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
	};

	private CFmcManager(Context c)
	{
		// The application context, because the manager outlives the activities that create it.
		mContext = c.getApplicationContext();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// The core's config file lives in the app's private files directory; the LpConfig flags of
		// CFmcPreferences are kept there.
		mLinphoneConfigFile = mContext.getFilesDir().getAbsolutePath() + "/.linphonerc";
	}

	public static synchronized CFmcManager createAndStart(Context c)
	{
		// A second call returns the existing manager, and its context is ignored.
		if (instance == null)
		{
			instance = new CFmcManager(c);
			instance.start();
		}
		return instance;
	}

	private void start()
	{
		mLc = LinphoneCoreFactory.instance().createLinphoneCore(mListener, mLinphoneConfigFile);
		// Starts from the current active network; connectivity broadcasts call connectivityChanged
		// again later.
		connectivityChanged((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE), false);

		mIterateTimer = new Timer("CFmcManager iterate");
		mIterateTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// At most one mIterate waits in the main queue. When the main thread is busy,
				// ticks are dropped rather than piling up.
				if (mIterateQueued.compareAndSet(false, true))
					mHandler.post(mIterate);
			}
		}, 0, ITERATE_PERIOD_MS);
	}

	public static synchronized void destroy()
	{
		if (instance == null)
			return;

		// Order matters: the timer stops posting, then a queued iterate is removed, and only then
		// is the core destroyed, so iterate never runs on a destroyed core.
		instance.mIterateTimer.cancel();
		instance.mHandler.removeCallbacks(instance.mIterate);
		stopProximitySensor();
		instance.mLc.destroy();
		// From here getLc() throws NullPointerException. Code that may run after this uses
		// getLcIfManagerNotDestroyedOrNull.
		instance = null;
	}

	public static synchronized boolean isInstanciated()
	{
		return instance != null;
	}

	/** null when the service has not created the manager or has destroyed it. */
	public static synchronized CFmcManager getInstance()
	{
		return instance;
	}

	public static synchronized LinphoneCore getLc()
	{
		// Throws NullPointerException when the manager does not exist.
		return getInstance().mLc;
	}

	public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull()
	{
		return instance == null ? null : instance.mLc;
	}

	// ----------------------------------------------------------------------------- calls

	/**
	 * Calls to (a number, taken at the account's domain, or a full SIP address) showing
	 * displayName. Video is offered from the start only when CFmcPreferences says so. No call is
	 * placed while a GSM call is going on.
	 */
	public void newOutgoingCall(String to, String displayName)
	{
		// mGsmIdle is static, so PhoneStateChangedReceiver can set it whether or not a manager
		// exists.
		if (!mGsmIdle)
		{
			Log.w(TAG, "GSM call in progress: " + to + " is not called");
			return;
		}

		try
		{
			LinphoneAddress address = mLc.interpretUrl(to);
			address.setDisplayName(displayName);

			LinphoneCallParams params = mLc.createDefaultCallParameters();
			// Read from the core's config file; false when never set.
			params.setVideoEnabled(CFmcPreferences.instance().shouldInitiateVideoCall());
			mLc.inviteAddressWithParams(address, params);
		}
		catch (LinphoneCoreException e)
		{
			// A failed invite is only logged. The progress of a placed call arrives through
			// callState on the main thread.
			Log.e(TAG, "cannot call " + to, e);
		}
	}

	public void terminateCall()
	{
		LinphoneCall call = mLc.getCurrentCall();
		if (call != null)
			mLc.terminateCall(call);
	}

	/** Turns the current call's camera off when on, on when off; the new state, false without a call. */
	public boolean toggleEnableCamera()
	{
		LinphoneCall call = mLc.getCurrentCall();
		if (call == null)
			return false;

		boolean enable = !call.cameraEnabled();
		enableCamera(call, enable);
		return enable;
	}

	public void enableCamera(LinphoneCall call, boolean enable)
	{
		if (call != null)
			call.enableCamera(enable);
	}

	public void SetEchoCahnel(boolean enable)
	{
		mLc.enableEchoCancellation(enable);
	}

	// ----------------------------------------------------------------------------- audio route

	public void routeAudioToSpeaker()
	{
		mAudioManager.setSpeakerphoneOn(true);
	}

	public void routeAudioToReceiver()
	{
		mAudioManager.setSpeakerphoneOn(false);
	}

	// ----------------------------------------------------------------------------- device state

	/** The core can reach the network when the broadcast did not say otherwise and the active network is connected. */
	public void connectivityChanged(ConnectivityManager cm, boolean noConnectivity)
	{
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network (null) counts as unreachable, and so does one that is only connecting.
		mLc.setNetworkReachable(!noConnectivity && info != null && info.isConnected());
	}

	/** Set by PhoneStateChangedReceiver: false while the phone rings or is off hook. */
	public static void setGsmIdle(boolean idle)
	{
		mGsmIdle = idle;
	}

	/**
	 * While a call is running and something is near the proximity sensor (the phone at the ear),
	 * the activity's screen is turned dark; it comes back when the sensor is free. Stops with the
	 * manager; a later activity takes the sensor over.
	 */
	public static synchronized void startProximitySensorForActivity(final Activity activity)
	{
		// Only one activity listens at a time; the previous listener is unregistered first.
		stopProximitySensor();

		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Without a proximity sensor nothing is registered and the screen is never darkened.
		if (proximity == null)
			return;

		mProximityListener = new SensorEventListener()
		{
			@Override
			public void onSensorChanged(SensorEvent event)
			{
				LinphoneCore lc = getLcIfManagerNotDestroyedOrNull();
				// Any value below the maximum range counts as near; a sensor reporting only near
				// or far gives 0 or its maximum.
				boolean near = event.values[0] < event.sensor.getMaximumRange();
				// After destroy lc is null, so the next event brings the screen back.
				boolean dark = near && lc != null && lc.getCallsNb() > 0;

				WindowManager.LayoutParams params = activity.getWindow().getAttributes();
				params.screenBrightness = dark ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF
						: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				activity.getWindow().setAttributes(params);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
				// only the distance counts
			}
		};
		mSensorManager = sm;
		mSensorManager.registerListener(mProximityListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
	}

	private static void stopProximitySensor()
	{
		// mSensorManager and mProximityListener are always set and cleared together.
		if (mProximityListener != null)
		{
			mSensorManager.unregisterListener(mProximityListener);
			mProximityListener = null;
			mSensorManager = null;
		}
	}
}
