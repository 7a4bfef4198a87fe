/*
 * Opens the server's feedback page in a WebView with the REST client's session cookies copied into
 * the WebView's cookie store first.
 */
package com.cyvolio.crystalandroid;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.redcrystalandroid.R;

/**
 * 意见反馈：带用户 cookie 打开服务端的反馈页
 */
public class SettingFeedbackActivity extends BaseActivity {
	private WebView wvFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feedback_activity);
		mTitlebar.tvTitle.setText("意见反馈");
		String url = AppRestClient.getAbsoluteUrl("") + "?r=kcv3/feedback";
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// AppRestClient's cookie string is split on ';' and each trimmed pair is set for the
		// feedback URL. This has to finish before loadUrl, or the first request goes out without
		// the session.
		for (String cookie : AppRestClient.getCookie().split(";")) {
			cookieManager.setCookie(url, cookie.trim());
		}
		wvFeedback = (WebView) findViewById(R.id.wvFeedback);
		// JavaScript is on because the page is server-driven; the plain WebViewClient keeps
		// navigation inside this view.
		wvFeedback.getSettings().setJavaScriptEnabled(true);
		wvFeedback.setWebViewClient(new WebViewClient());
		wvFeedback.loadUrl(url);
	}
}
