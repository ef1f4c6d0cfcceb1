package com.ixlanix.ispy;

import android.app.Application;
import android.content.Context;

/**
 * The application class of the manifest. It keeps the application context for the code that has
 * no context at hand (adapters, dialogs and screens read their strings through it).
 */
public class MyApplication extends Application
{
	private static Context mAppContext;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The application context lives as long as the process, so keeping it in a static holds no
		// activity.
		mAppContext = getApplicationContext();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext()
	{
		return mAppContext;
	}
}
