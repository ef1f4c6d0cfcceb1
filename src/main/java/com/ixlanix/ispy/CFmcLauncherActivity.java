package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Entry point of the app (MAIN/LAUNCHER). It starts CFmcService, checks every 30 ms on the main
 * thread whether the service is ready, then opens CFmcActivity with the intent it was started with
 * and finishes.
 */
public class CFmcLauncherActivity extends Activity
{
	private Handler mHandler;

	private final Runnable mServiceReadyCheck = new Runnable()
	{
		@Override
		public void run()
		{
			if (CFmcService.isReady())
				onServiceReady();
			else
				mHandler.postDelayed(this, 30);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mHandler = new Handler();

		if (CFmcService.isReady())
		{
			onServiceReady();
		}
		else
		{
			startService(new Intent(Intent.ACTION_MAIN).setClass(this, CFmcService.class));
			mHandler.postDelayed(mServiceReadyCheck, 30);
		}
	}

	protected void onServiceReady()
	{
		// Only the target class of the launch intent changes; its action and extras reach
		// CFmcActivity.
		startActivity(getIntent().setClass(this, CFmcActivity.class));
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the polling, so CFmcActivity is not started after this activity is gone.
		mHandler.removeCallbacks(mServiceReadyCheck);
		super.onDestroy();
	}
}
