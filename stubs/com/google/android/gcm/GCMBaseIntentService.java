// Stand-in for Google's push client (GCMBaseIntentService of the GCM client library); the cloud
// service behind it is not rebuilt.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Hands push intents to the app's service: RECEIVE intents to onMessage, registration intents
 * to onRegistered or onError. Nothing unregisters here, so onUnregistered is only declared.
 */
public abstract class GCMBaseIntentService extends IntentService
{
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService(String... _senderIds)
	{
		super("GCMIntentService-" + String.join(",", _senderIds));
	}

	protected abstract void onMessage(Context _context, Intent _intent);

	protected abstract void onError(Context _context, String _errorId);

	protected abstract void onRegistered(Context _context, String _registrationId);

	protected abstract void onUnregistered(Context _context, String _registrationId);

	@Override
	protected final void onHandleIntent(Intent _intent)
	{
		Context context = getApplicationContext();
		String action = _intent.getAction();

		if (ACTION_RECEIVE.equals(action))
		{
			// Unlike the library, this has no deleted_messages check, so every RECEIVE intent
			// reaches onMessage and none reaches onDeletedMessages.
			onMessage(context, _intent);
		}
		else if (ACTION_REGISTRATION.equals(action))
		{
			String regId = _intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = _intent.getStringExtra(EXTRA_ERROR);

			if (regId != null)
			{
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			}
			else if (error != null)
			{
				onError(context, error);
			}
		}
	}
}
