/*
 * Base for broadcast handlers. Subclasses supply an IntentFilter, react to each action in onEvent,
 * and may read the Intent stored by setIntent.
 */
package com.cyvolio.crystalandroid.broadcast;

import android.content.Intent;
import android.content.IntentFilter;

public abstract class BroadcastListener {

	protected Intent mIntent;
	
	protected void setIntent(Intent intent) {
		mIntent = intent;
	}

	protected abstract IntentFilter getIntentFilter();

	protected abstract void onEvent(String action);


}
