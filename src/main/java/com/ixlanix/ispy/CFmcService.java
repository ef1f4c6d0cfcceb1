package com.ixlanix.ispy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service that keeps the VoIP layer alive: it creates CFmcManager (and with it the
 * LinphoneCore) when it starts and destroys it when it stops. CFmcLauncherActivity waits for
 * isReady() before it opens CFmcActivity.
 */
public class CFmcService extends Service
{
	private static CFmcService instance;

	public static boolean isReady()
	{
		return instance != null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The manager is created before instance is set, so isReady() is true only once the core
		// exists.
		CFmcManager.createAndStart(this);
		instance = this;
	}

	@Override
	public void onDestroy()
	{
		// Cleared first, so the launcher stops seeing the service as ready before the core goes
		// away.
		instance = null;
		CFmcManager.destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// started, not bound
		return null;
	}
}
