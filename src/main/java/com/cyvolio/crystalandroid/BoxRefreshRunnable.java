/*
 * Each run checks the activity's session cookie once. With the cookie present it loads the box
 * page, built from the server base plus activity.boxUrlString. Without it, it syncs the cookies
 * again and posts itself back on the activity's handler.
 */
package com.cyvolio.crystalandroid;

import com.cyvolio.crystalandroid.api.AppRestClient;

/**
 * Posted by CrystalBoxActivity when the session cookies are not in place yet: loads the box page
 * once they are, otherwise syncs them again and tries 1000 ms later (until the screen stops).
 */
class BoxRefreshRunnable implements Runnable {
	private final CrystalBoxActivity activity;

	BoxRefreshRunnable(CrystalBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.hasSessionCookie()) {
			activity.wbBox.loadUrl(AppRestClient.getAbsoluteUrl("") + activity.boxUrlString);
		} else {
			activity.syncCookies();
			// Reposting the same instance keeps one polling chain going. It ends only when
			// hasSessionCookie turns true or the handler's callbacks are removed.
			activity.handler.postDelayed(this, 1000);
		}
	}
}
