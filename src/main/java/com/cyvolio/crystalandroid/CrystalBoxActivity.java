/*
 * Shows a web page at the API base URL plus the box query inside a WebView, signed in with the
 * session cookies held by AppRestClient. Each onResume copies those cookies into the WebView
 * cookie store and loads the page. When the required session cookie names are not yet visible, it
 * posts a delayed refresh task on the handler, and onStop cancels that task.
 */
package com.cyvolio.crystalandroid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.redcrystalandroid.R;

public class CrystalBoxActivity extends BaseActivity implements View.OnClickListener {

	WebView wbBox;
	String boxUrlString = "?r=box";
	CookieManager cookieManager;
	Handler handler = new Handler();
	Runnable runnable = new BoxRefreshRunnable(this);

	/**
	 * 设置标题栏
	 */
	private void setupTitlebar() {
		mTitlebar.ivHeaderLeft.setVisibility(View.INVISIBLE);
		mTitlebar.tvTitle.setText(getString(R.string.title_name_for_title_bar_crystal_box));
	}

	final void syncCookies() {
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		String sessionCookie = AppRestClient.getCookie();
		// For a stored value such as "a=1; b=2; c=3" the split gives three parts, each trimmed and
		// set against the base URL; parts beyond the third are ignored.
		String[] cookies = sessionCookie.split( ";" );
		// the stored session needs at least three cookie parts
		if (cookies.length > 2) {
			cookieManager.setCookie( AppRestClient.getAbsoluteUrl(""), cookies[0].trim() );
			cookieManager.setCookie( AppRestClient.getAbsoluteUrl(""), cookies[1].trim() );
			cookieManager.setCookie( AppRestClient.getAbsoluteUrl(""), cookies[2].trim() );
		} else {
			showToast( "session 失效" );
		}
		// Flushes the cookie changes to storage; getInstance here relies on createInstance having
		// been called at the top of this method.
		CookieSyncManager.getInstance().sync();
	}

	private void loadBox() {

		WebSettings settings = wbBox.getSettings();
		settings.setJavaScriptEnabled( true );
		settings.setAllowFileAccess( true );
		settings.setBuiltInZoomControls( true );

		syncCookies();
		wbBox.loadUrl( AppRestClient.getAbsoluteUrl("") + boxUrlString );

		// handle a few cases, in case user is already logged
		if ( hasSessionCookie() ) {
			wbBox.loadUrl( AppRestClient.getAbsoluteUrl("") + boxUrlString );
		} else {
			syncCookies();
			// load without valid session cookies, post runnable to try later
			handler.postDelayed( runnable, 1000 );
		}

		wbBox.setWebViewClient( new BoxWebViewClient( this ) );
	}

	final boolean hasSessionCookie() {
		// This is a plain substring test on the cookie header for the box URL, so all three names
		// must appear somewhere in it.
		String cookie = cookieManager.getCookie( AppRestClient.getAbsoluteUrl("") + boxUrlString );
		return cookie != null
				&& cookie.indexOf( "sessionid" ) >= 0
				&& cookie.indexOf( "userid" ) >= 0
				&& cookie.indexOf( "origin" ) >= 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView( R.layout.crystalbox );
		super.onCreate( savedInstanceState );
		wbBox = (WebView) findViewById(R.id.wbBox);
		setupTitlebar();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadBox();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes a pending refresh so it cannot fire while the activity is stopped; the next
		// onResume posts it again if the session cookies are still missing.
		handler.removeCallbacks(runnable);
	}
}
