package com.cyvolio.crystalandroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.config.GlobalConfig;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

public class GuideActivity extends BaseActivity {

	private WebView mWebView;

	public static final String SCHEME_CRYSTAL = "crystalcmd";
	public static final String CMD_STARTAPP = "startapp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkShow();

		setContentView(R.layout.web_view_full);
		mWebView = (WebView) findViewById(R.id.web_view);

		initWebView();
	}

	// 非首次进入则直接跳到启动页
	private void checkShow() {
		boolean isFirst = PreferenceHelper.getInstance().getBoolean(
				Const.IS_FIRST_TIME, true);
		if (!isFirst) {
			SplashActivity.startSplashActivity(this);
			finish();
		}
	}

	private void initWebView() {

		// The setup runs 200 ms later. This Handler is created on the main thread, so the
		// runOnUiThread call is already on the UI thread and runs its block at once.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mWebView.getSettings().setJavaScriptEnabled(true);
						mWebView.getSettings().setDomStorageEnabled(true);
						mWebView.getSettings().setSupportZoom(false);
						mWebView.getSettings().setBuiltInZoomControls(false);
						mWebView.requestFocus();
						PreferenceHelper.getInstance().setBoolean(Const.IS_FIRST_TIME, false);
						mWebView.setWebViewClient(new WebViewClient() {

							@Override
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								Uri uri = Uri.parse(url);

								if (SCHEME_CRYSTAL.equals(uri.getScheme())
										&& CMD_STARTAPP.equals(uri.getHost())) {
									gotoCrystal();
									finish();
								}
								return true;
							}

						});

						mWebView.loadUrl("file:///android_asset/guide/index.html");
					}
				});
			}
		}, 200);
	}

	protected void gotoCrystal() {

		// An empty account or session ID sends the user to SplashActivity. Otherwise a KEY_CLIENT
		// privilege opens HelpActivity with LoginActivity.getKeyClientURL(), and every other user
		// enters GameCpp with the current cookie.
		if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString(
				Const.USER_ACCOUNT, ""))
				|| TextUtils.isEmpty(PreferenceHelper.getInstance().getString(
						Const.USER_SESSION_ID, ""))) {
			SplashActivity.startSplashActivity(this);
		} else if (isKeyClient()) {
			HelpActivity.startActivity(this, LoginActivity.getKeyClientURL(),
					"水晶矿场", false, true);
		} else {
			Intent gotoGameCpp = new Intent(this, GameCpp.class);
			gotoGameCpp.putExtra(GameCpp.COOKIE, AppRestClient.getCookie());
			startActivity(gotoGameCpp);
		}
	}

	private boolean isKeyClient() {
		// USER_ID is stored as a string, and "0" is used when it is absent before the privilege
		// cache lookup.
		int userId = Integer.valueOf(PreferenceHelper.getInstance().getString(
				Const.USER_ID, "0")).intValue();
		return GlobalConfig.getInstance().getPrivilegeCache(userId) == Const.KEY_CLIENT;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
