// Stand-in for Google's push client (GCMRegistrar of the GCM client library); the cloud
// service behind it is not rebuilt. The registration id is made here and kept in the app's
// preferences, no server is asked.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * Registers the app for push messages. register hands a new id to the app's GCMIntentService
 * through a registration intent, as the push service would.
 */
public final class GCMRegistrar
{
	static final String PREF_FILE_NAME = "com.google.android.gcm";
	static final String PREF_REG_ID = "regId";

	private GCMRegistrar()
	{
	}

	/** Push needs Android 2.2 (API 8) or later. */
	public static void checkDevice(Context _context)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/** The app's manifest must declare the service that registration and messages are handed to. */
	public static void checkManifest(Context _context)
	{
		try
		{
			_context.getPackageManager().getServiceInfo(getServiceComponent(_context), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("No service " + getServiceComponent(_context).getClassName() + " declared in the manifest");
		}
	}

	/** Returns the stored registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context _context)
	{
		// Unlike the library, this stub keeps the stored id after the app's version changes; the
		// library clears it and returns "" then.
		return getPrefs(_context).getString(PREF_REG_ID, "");
	}

	public static void register(Context _context, String... _senderIds)
	{
		if (_senderIds == null || _senderIds.length == 0)
			throw new IllegalArgumentException("No sender id given");

		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setComponent(getServiceComponent(_context));
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		_context.startService(intent);
	}

	static void setRegistrationId(Context _context, String _regId)
	{
		getPrefs(_context).edit().putString(PREF_REG_ID, _regId).commit();
	}

	private static SharedPreferences getPrefs(Context _context)
	{
		return _context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	private static ComponentName getServiceComponent(Context _context)
	{
		return new ComponentName(_context.getPackageName(), _context.getPackageName() + ".GCMIntentService");
	}
}
