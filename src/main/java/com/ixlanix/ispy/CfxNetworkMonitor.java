/*
 * Turns each connectivity broadcast into exactly one listener call by querying ConnectivityManager
 * for the active network instead of reading the intent's extras; with no listener set, the
 * broadcast is ignored.
 */
package com.ixlanix.ispy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity receiver (registered for CONNECTIVITY_ACTION). Each broadcast reports the active
 * network's type to the listener, or -2 when no network is connected.
 */
public class CfxNetworkMonitor extends BroadcastReceiver
{
	/**
	 * Kept apart from the non-negative network type values that a connected network reports.
	 */
	public static final int NETWORK_LOST = -2;

	public interface OnChangeNetworkStatusListener
	{
		void OnChanged(int type, NetworkInfo.State status);
	}

	Context mContext;
	OnChangeNetworkStatusListener mListener = null;

	public CfxNetworkMonitor(Context _context)
	{
		mContext = _context;
	}

	public void setOnChangeNetworkStatusListener(OnChangeNetworkStatusListener _listener)
	{
		mListener = _listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (mListener == null)
			return;

		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		// An active network that is not yet connected, such as CONNECTING, still reports
		// NETWORK_LOST but passes its real state; a missing network passes DISCONNECTED.
		if (info == null || !info.isConnected())
			mListener.OnChanged(NETWORK_LOST, (info == null) ? NetworkInfo.State.DISCONNECTED : info.getState());
		else
			mListener.OnChanged(info.getType(), info.getState());
	}
}
