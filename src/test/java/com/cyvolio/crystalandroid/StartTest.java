/*
 * Checks the first launch: the launcher intent resolves to GuideActivity, which loads the bundled
 * guide page, and the page's start link moves on to SplashActivity and finishes the guide.
 */
package com.cyvolio.crystalandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cyvolio.redcrystalandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends CrystalTestCase {

	@Test
	public void launcherShowsGuideOnFirstRunAndItsStartLinkLeadsOn() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cyvolio.redcrystalandroid");
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		// Runs work posted within 300 ms of virtual time before the loaded URL is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		WebView web = (WebView) guide.findViewById(R.id.web_view);
		assertEquals("file:///android_asset/guide/index.html", shadowOf(web).getLastLoadedUrl());

		// Calls the WebViewClient with the custom start link directly, as a tap on the page's link
		// would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "crystalcmd://startapp");
		next(guide, SplashActivity.class);
		assertTrue(guide.isFinishing());
	}
}
