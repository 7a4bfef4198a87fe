package com.cyvolio.crystalandroid;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.LoginHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

import java.util.HashMap;
import java.util.Set;

/**
 * Shows a web page in a WebView whose links with the crystalcmd scheme act as commands to this
 * screen rather than as pages to load. onCreate seeds the WebView's cookies from the app's session
 * and loads the URL given in the Intent. The client routes each link either back into the WebView
 * or to processJSRequest, which can close the screen, reload it, log the user out or report a
 * result to the caller.
 */
public class HWDiggerActivity extends BaseActivity {

	private WebView mWebView;

	/**
	 * Intent extra key under which the caller passes the page to open.
	 */
	public static final String URL = "url";

	/**
	 * Starting page, also given to AppRestClient.isAppPage with the current page before any
	 * command is run.
	 */
	private String mUrl;

	public static final String HWDIGGER_URL_ERROR = "file:///android_asset/error_h5/sorry.html";
	
	public static final String SCHEME_CRYSTAL = "crystalcmd";
	public static String CMD_REMOVEWEBVIEW = "closeWebview";
	static String CMD_LOGOUT = "logout";
	public static String CMD_REFRESHWEBVIEW = "refresh=1";
	//红晶数量为0
	public static String CMD_DIGGER_NUM_NO = "digger_num=0";
	//红晶数大于0
	public static String CMD_DIGGER_NUM_YES = "digger_num=1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hwdigger_activity);
		mWebView = (WebView) findViewById(R.id.url_wv);

		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		initCookie();
		mUrl = getIntent().getStringExtra(URL);
		// The cookies from initCookie are already in place here, so the first request carries the
		// session.
		mWebView.loadUrl(mUrl);
		mWebView.setWebViewClient( new WebViewClient(){
			/**
			 * 优先处理scheme为crystalcmd的的请求
			 */
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL means the WebView never follows a link by itself:
				// plain links are loaded again through view.loadUrl, and command links are either
				// run or dropped.
				if (url != null && url.length() != 0) {

					Uri uri = Uri.parse(url);
					if (uri != null) {
						String scheme = uri.getScheme();
						if (SCHEME_CRYSTAL.equalsIgnoreCase(scheme)) {
							String cmd = uri.getHost();
							if (cmd != null && cmd.length() != 0 && AppRestClient.isAppPage(view.getUrl(), mUrl)) {// commands only from the app's pages
								HashMap<String, String> parameters = new HashMap<String, String>();
								// getQueryParameterNames needs API 11; older devices split the raw
								// query by hand, skipping pairs like "a" or "a=b=c" that lack
								// exactly one "=", and a repeated key keeps its last value.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									Set<String> paramNames = uri.getQueryParameterNames();
									for (String key : paramNames) {
										parameters.put(key, uri.getQueryParameter(key));
									}
								} else {
									String query = uri.getQuery();
									if (query != null && query.length() != 0) {
										String[] params = query.split("&");
										for (String param : params) {
											String[] kvp = param.split("=");
											if (kvp.length == 2) {
												parameters.put(kvp[0], kvp[1]);
											}
										}
									}
								}
								processJSRequest(cmd, parameters);
							}
						} else {
							view.loadUrl(url);
						}
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!url.startsWith("http")) {

				}
			}

			@Override 
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
				/* 这里设置显示一个本地页面 */
				view.loadUrl(HWDIGGER_URL_ERROR); 
				super.onReceivedError(view, errorCode, description, failingUrl); 
				} 
			}
		);
	}

	/**
	 * Copies the app's HTTP session into the WebView cookie store so pages open already logged in.
	 */
	private void initCookie() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		//允许接受cookie 
		cookieManager.setAcceptCookie(true);
		//清楚cookie
		cookieManager.removeSessionCookie();
		String cookie=AppRestClient.getCookie();
		if (cookie != null && cookie.length() != 0) {
			String[] cs=cookie.split(";");
			// Only the first four ";"-separated parts are copied, plus lgname from the stored
			// account or "--" when none is saved; with three or fewer parts nothing is set and a
			// toast is shown.
			if (cs.length >3) {
				cookieManager.setCookie("http://k.digger.example", cs[0].trim());
				cookieManager.setCookie("http://k.digger.example", cs[1].trim());
				cookieManager.setCookie("http://k.digger.example", cs[2].trim());
				cookieManager.setCookie("http://k.digger.example", cs[3].trim());
				cookieManager.setCookie("http://k.digger.example", "lgname=" + PreferenceHelper.getInstance().getString(Const.USER_ACCOUNT, "--"));
			} else {
				Toast.makeText(this, "session 失效", Toast.LENGTH_LONG).show();
			}
			CookieSyncManager.getInstance().sync();
		}

	}
	
	@Override
	protected void onDestroy() {
		// Child views are removed before destroy so the WebView is torn down before the activity
		// finishes its own cleanup.
		mWebView.removeAllViews();
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The page's script handles Back instead of the activity, so leaving the screen relies
			// on the page sending a command such as closeWebview.
			mWebView.loadUrl("javascript:common.action.slideBack()");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Each command is compared against the trimmed host; because the names all differ, at most one
	 * branch runs.
	 */
	private void processJSRequest(String cmd, HashMap<String, String> parameters) {
		if (cmd != null) {
			String command = cmd.trim();
			if ( CMD_REMOVEWEBVIEW.equals(command)) { //close webview
				finish();
			} 
			if ( CMD_REFRESHWEBVIEW.equals(command)) { //refresh webview
				mWebView.reload();
			}
			if (CMD_LOGOUT.equals(command)) {
				ReportUtil.reportAccoutClickLogout(this);
				MobclickAgent.onKillProcess(this);
				PreferenceHelper.getInstance().getString(Const.USER_ID, "");
				NotificationManager notiManager = (NotificationManager) getApplicationContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notiManager.cancelAll();
				LoginHelper.getInstance().logout(10);

				//清除所有的Activity实例
				CrystalApplication.getInstance().finishAllActivity();

				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(this, LoginActivity.class);
				startActivity(i);
			}
			if (CMD_DIGGER_NUM_NO.equals(command)) {
				// Result code 100 tells the caller the count is zero; digger_num=1 finishes
				// without setting a result, so the caller gets the default RESULT_CANCELED.
				this.setResult(100);
				finish();
			}
			if (CMD_DIGGER_NUM_YES.equals(command)) {
				finish();
			}
		}
	}

}
