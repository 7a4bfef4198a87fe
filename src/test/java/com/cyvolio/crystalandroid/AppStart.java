/*
 * Starts the app from its launcher intent under Robolectric, opens each activity the current one
 * starts on its own, and prints the visible texts and page URLs of the last one. Each screen is
 * set up from its intent's component class together with that intent, so the intent's extras reach
 * it.
 */
package com.cyvolio.crystalandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not one of the tests): Robolectric hosts the app, started from the
 * manifest's launcher with the API stand-in, follows the screens the app opens by itself and
 * prints the one it settles on.
 */
public class AppStart extends CrystalTestCase {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			System.out.println("[host] opened " + screen.getClass().getSimpleName());
			intent = null;
			for (int i = 0; i < 300 && intent == null; i++) {// up to 3 s for the screen's own next step
				pass();
				// Started activities are read from the application's shadow, so a start from any
				// screen counts; the loop stops at the first one found.
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
		System.out.println("[host] settled on " + screen.getClass().getSimpleName() + ":");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		// isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
		// skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		} else if (v instanceof WebView) {
			System.out.println("  [page] " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
