package com.ixlanix.ispy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Forwards connectivity broadcasts to the FMC manager when it exists.
 */
public class NetworkManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Missing extra is read as "connected", because the default is false.
		Boolean lNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		// Broadcasts that arrive before the manager is created are dropped.
		if(CFmcManager.isInstanciated())
			CFmcManager.getInstance().connectivityChanged(cm, lNoConnectivity);
	}

}
