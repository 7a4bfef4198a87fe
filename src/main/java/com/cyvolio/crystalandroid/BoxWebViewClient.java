/*
 * Routes every page-load error in the box WebView to a bundled asset page.
 */
package com.cyvolio.crystalandroid;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the box page's links inside CrystalBoxActivity's WebView; a page that cannot be loaded
 * shows the local error page, as the app's other web views do.
 */
class BoxWebViewClient extends WebViewClient {

	BoxWebViewClient(CrystalBoxActivity activity) {
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The error code, description and failing URL are not examined, so every kind of error
		// leads to the same asset page.
		view.loadUrl("file:///android_asset/error/sorry.html");
	}
}
