package com.ixlanix.ispy;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds at most one screen wake lock, released by a timer or by an explicit call.
 */
public class PushWakeLock
{
	private static PowerManager.WakeLock sCpuWakeLock;
	
	/**
	 * Synchronized on the class, the same lock as releaseCpuLock, so the timer's release cannot
	 * interleave with acquisition.
	 */
	static synchronized void acquireCpuWakeLock(Context context)
	{
		Log.e("PushWakeLock", "Acquiring cpu wake lock");
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (sCpuWakeLock != null)
		{
			Log.e("PushWakeLock", "sCpuWakeLock is not null");
			// While the screen is on, an existing lock is kept and no new timer is started.
			if (pm.isScreenOn())
			{
				return;
			}
			else
			{ // 락이 남아 있는데 화면이 꺼져 있다... 락 삭제하고 다시 걸어야한다...
				releaseCpuLock();
				try
				{
					// Sleeps for one second while holding the class lock, so releaseCpuLock
					// callers wait too.
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// ON_AFTER_RELEASE keeps the screen on briefly after release instead of cutting it off
		// immediately.
		sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "I'm your father");
		sCpuWakeLock.acquire();
		final PowerManager.WakeLock lock = sCpuWakeLock;
		// Uses the user's screen-off timeout in ms, or 15000 (15 s) if it is unset.
		int defTimeOut = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
				15000);
		
		TimerTask task = new TimerTask() {
			
			@Override
			public void run()
			{
				
				// Only the lock this timer was started for is released, never a newer one that
				// replaced it.
				synchronized (PushWakeLock.class)
				{
					if (sCpuWakeLock == lock)
						releaseCpuLock();
				}
				
			}
		};
		
		// A new Timer thread is created for every acquisition.
		Timer mTimer = new Timer();
		mTimer.schedule(task, defTimeOut);
		
		Log.e("PushWakeLock", "new wakelock");
	}
	
	static synchronized void releaseCpuLock()
	{
		Log.e("PushWakeLock", "Releasing cpu wake lock");
		if (sCpuWakeLock != null)
		{
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
