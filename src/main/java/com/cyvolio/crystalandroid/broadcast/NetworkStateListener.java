/*
 * Base for connectivity listeners: its filter matches only CONNECTIVITY_ACTION, and each match
 * goes to onNetworkStateChange with the intent GlobalBroadcast stored just before.
 */
package com.cyvolio.crystalandroid.broadcast;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Hears connectivity changes through GlobalBroadcast.
 */
public abstract class NetworkStateListener extends BroadcastListener {

	@Override
	protected IntentFilter getIntentFilter() {
		return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	@Override
	protected void onEvent(String action) {
		onNetworkStateChange(mIntent);
	}

	/**
	 * The intent carries the connectivity extras (e.g. "networkInfo").
	 */
	public abstract void onNetworkStateChange(Intent intent);
}
