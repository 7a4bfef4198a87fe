/*
 * Hands broadcast intents to listeners kept in one static list. Listeners join and leave through
 * the static register and unregister methods. On each broadcast the receiver asks every listener
 * for its filter. For each listener whose filter has the action, it stores the intent on that
 * listener and then calls its onEvent.
 */
package com.cyvolio.crystalandroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The one receiver the application registers (for connectivity changes); it hands each intent to
 * the registered listeners whose filter has its action.
 */
public class GlobalBroadcast extends BroadcastReceiver {

	/**
	 * Static, so every receiver instance sees the same registrations.
	 */
	private static final List<BroadcastListener> sListeners = new ArrayList<BroadcastListener>();

	public static void registerBroadcastListener(BroadcastListener listener) {
		// Duplicates are judged by equals, so registering the same listener twice still gives one
		// callback per broadcast.
		if (!sListeners.contains(listener)) {
			sListeners.add(listener);
		}
	}

	public static void unregisterBroadcastListener(BroadcastListener listener) {
		sListeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A copy, as a listener may unregister while it handles the event.
		for (BroadcastListener listener : new ArrayList<BroadcastListener>(sListeners)) {
			if (listener.getIntentFilter().hasAction(action)) {
				// The intent is set before onEvent because listeners such as NetworkStateListener
				// read mIntent inside onEvent.
				listener.setIntent(intent);
				listener.onEvent(action);
			}
		}
	}
}
