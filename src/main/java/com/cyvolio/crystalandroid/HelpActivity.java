/*
 * A single screen that shows one web page inside a WebView and turns links with the crystalcmd
 * scheme into native actions such as closing, logout, sharing, paying or opening another app.
 * Callers use the static start methods, which pack the URL and display flags into Intent extras.
 * onCreate reads those extras, rewrites the URL, builds either the full-cross or the normal title
 * layout, and can write session cookies before initWebview loads the page. Every finish() also
 * ends the whole process shortly afterwards through killProcessDelay.
 */
package com.cyvolio.crystalandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.dialog.NoTitleTwoButtonDialog;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.AppInfoUtil;
import com.cyvolio.crystalandroid.util.DipPixelUtil;
import com.cyvolio.crystalandroid.util.DisplayUtil;
import com.cyvolio.crystalandroid.util.LoginHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.util.XLLog;
import com.cyvolio.redcrystalandroid.R;
import com.cyvolio.redcrystalandroid.share.ShareHelper;
import com.cyvolio.redcrystalandroid.wxapi.PayHelper;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Flags that a start method leaves out take the getBooleanExtra defaults used in onCreate: title
 * shown, no fullscreen, no back dialog, no kc layout.
 */
public class HelpActivity extends BaseActivity {
	public static final String TAG = "HelpActivity";

	public static final String URL = "url";
	public static final String EXTRA_TITLE = "title";
	private static final String EXTRA_NEEDTITLE = "needtitle";
	private static final String EXTRA_NEEDUSERINFO = "needUserInfo";
	private static final String EXTRA_URL_IDX = "url_idx";
	private static final String EXTRA_FULLSCREEN = "needfullscreen";
	private static final String EXTRA_KC_FULLSCREEN = "kcfullscreen";
	private static final String EXTRA_BACK = "needback";
	public static final String HWDIGGER_URL_ERROR = "file:///android_asset/error_h5/sorry.html";

	private String mCustomUrl = null;

	/**
	 * Static, so each new instance overwrites it in bingdingTitleUI; it always refers to the most
	 * recently created screen's WebView.
	 */
	public static WebView mWebView;

	private boolean needtitle;
	private boolean needback;
	private boolean kcFull;

	/**
	 * Links with this scheme are never loaded; their host is matched against the CMD_ strings
	 * below, so a command such as refresh=1 must match the whole host text, including the '='.
	 */
	private static final String SCHEME_CRYSTAL = "crystalcmd";
	static String CMD_REMOVEWEBVIEW = "closeWebview";
	static String CMD_OPEN_BROSWER = "openBroswer";
	static String CMD_LOGOUT = "logout";
	static String CMD_NEWH5 = "openNewH5";
	static String CMD_WRITE_COOKIE = "writecookie";
	static String CMD_REFRESHWEBVIEW = "refresh=1";
	static String CMD_DIGGER_NUM_NO = "digger_num=0";
	static String CMD_DIGGER_NUM_YES = "digger_num=1";
	static String CMD_SHARE = "share2sns";
	
	static String CMD_OPENPACKAGE = "openpackage";
	static String CMD_DOWNLOAD = "download";
	private String mTitle;
	private NoTitleTwoButtonDialog mNoTitleTwoButtonDialog;

	public static void startActivity(Context ctx, String customUrl, String title, boolean needtitle, boolean needUserInfo) {
		Intent i = new Intent(ctx, HelpActivity.class);
		i.putExtra(EXTRA_TITLE, title);
		i.putExtra(EXTRA_URL_IDX, customUrl);
		i.putExtra(EXTRA_NEEDTITLE, needtitle);
		i.putExtra(EXTRA_NEEDUSERINFO, needUserInfo);
		// A non-Activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is added before
		// starting.
		if (ctx instanceof Activity) {
			ctx.startActivity(i);
		} else {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}
	}

	public static void startActivityForResult(Activity ctx, String customUrl, String title, boolean needtitle, boolean needUserInfo, int requestCode) {
		Intent i = new Intent(ctx, HelpActivity.class);
		i.putExtra(EXTRA_TITLE, title);
		i.putExtra(EXTRA_URL_IDX, customUrl);
		i.putExtra(EXTRA_NEEDTITLE, needtitle);
		i.putExtra(EXTRA_NEEDUSERINFO, needUserInfo);
		ctx.startActivityForResult(i, requestCode);
	}

	public static void startActivity(Context ctx, String customUrl, String title, boolean needtitle, boolean needUserInfo, boolean fullscreen, boolean neadBack) {
		Intent i = new Intent(ctx, HelpActivity.class);
		i.putExtra(EXTRA_TITLE, title);
		i.putExtra(EXTRA_URL_IDX, customUrl);
		i.putExtra(EXTRA_NEEDTITLE, needtitle);
		i.putExtra(EXTRA_NEEDUSERINFO, needUserInfo);
		i.putExtra(EXTRA_FULLSCREEN, fullscreen);
		i.putExtra(EXTRA_BACK, neadBack);
		if (ctx instanceof Activity) {
			ctx.startActivity(i);
		} else {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}
	}

	public static void startKcActivity(Context ctx, String customUrl, String title, boolean needtitle, boolean needUserInfo, boolean fullscreen,
			boolean neadBack, boolean kcFullscreen) {
		Intent i = new Intent(ctx, HelpActivity.class);
		i.putExtra(EXTRA_TITLE, title);
		i.putExtra(EXTRA_URL_IDX, customUrl);
		i.putExtra(EXTRA_NEEDTITLE, needtitle);
		i.putExtra(EXTRA_NEEDUSERINFO, needUserInfo);
		i.putExtra(EXTRA_FULLSCREEN, fullscreen);
		i.putExtra(EXTRA_BACK, neadBack);
		i.putExtra(EXTRA_KC_FULLSCREEN, kcFullscreen);
		if (ctx instanceof Activity) {
			ctx.startActivity(i);
		} else {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}
	}

	public static void startActivity(Context ctx, String customUrl, String title, boolean needtitle, boolean needUserInfo, boolean fullscreen) {
		Intent i = new Intent(ctx, HelpActivity.class);
		i.putExtra(EXTRA_TITLE, title);
		i.putExtra(EXTRA_URL_IDX, customUrl);
		i.putExtra(EXTRA_NEEDTITLE, needtitle);
		i.putExtra(EXTRA_NEEDUSERINFO, needUserInfo);
		i.putExtra(EXTRA_FULLSCREEN, fullscreen);

		if (ctx instanceof Activity) {
			ctx.startActivity(i);
		} else {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flag is set before setContentView so the first layout already has no status
		// bar.
		if (getIntent().getBooleanExtra(EXTRA_FULLSCREEN, false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		kcFull = getIntent().getBooleanExtra(EXTRA_KC_FULLSCREEN, false);
		if(kcFull){
			setContentView(R.layout.web_view_full_cross);
		}else{
			setContentView(R.layout.setting_help_layout);
		}
		super.onCreate(savedInstanceState);

		// The URL extra must be present, because contains is called on it directly. URLs holding
		// user_name are left encoded; all others are decoded first. In both cases the fixed portal
		// prefix is then swapped for the current API base.
		mCustomUrl = getIntent().getStringExtra(EXTRA_URL_IDX);
		if (mCustomUrl.contains("user_name")) {
			mCustomUrl = mCustomUrl.replace("http://portal.example/index.php", AppRestClient.getAbsoluteUrl(""));
		} else {
			mCustomUrl = URLDecoder.decode(mCustomUrl).replace("http://portal.example/index.php", AppRestClient.getAbsoluteUrl(""));
		}
		// Title and flags must be read before bingdingTitleUI, which uses mTitle and kcFull and
		// assigns mWebView that initWebview needs.
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		needtitle = getIntent().getBooleanExtra(EXTRA_NEEDTITLE, true);
		needback = getIntent().getBooleanExtra(EXTRA_BACK, false);
		bingdingTitleUI();
		boolean needUserInfo = getIntent().getBooleanExtra(EXTRA_NEEDUSERINFO, false);
		if (needUserInfo) {
			initCookie();
		}

		if (!needtitle && !kcFull) {
			mTitlebar.titleLayout.setVisibility(View.GONE);
		}
		// Only on the normal layout: the header's back views open the confirmation dialog instead
		// of their default action.
		if(needback && !kcFull){
			mTitlebar.llHeaderLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPress();
				}
			});
			mTitlebar.ivHeaderLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPress();
				}
			});
		}
		initWebview();

	}

	/**
	 * Copies the REST client's cookie into the WebView cookie store. Session cookies are cleared
	 * first. The cookie string must split on ';' into more than three parts: "a=1; b=2; c=3; d=4"
	 * gives four trimmed parts, each written to the API domain and a second host, followed by
	 * referfrom, lgname (default "--"), v and mbid. With three or fewer parts a toast appears and
	 * nothing is written, but sync still runs.
	 */
	private void initCookie() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();// 移除
		String cookieString = AppRestClient.getCookie();
		if (cookieString != null && cookieString.length() != 0) {

			String cookieStr[] = cookieString.split(";");
			if (cookieStr.length > 3) {
				for (int i = 0; i < cookieStr.length; i++) {
					cookieManager.setCookie(AppRestClient.getDomain(), cookieStr[i].trim());
					cookieManager.setCookie("http://10.10.30.107/index.php", cookieStr[i].trim());
				}

				String versionName = AppInfoUtil.getVersionName(HelpActivity.this);
				String mbid = AppInfoUtil.getSerialNumber(HelpActivity.this);
				cookieManager.setCookie(AppRestClient.getDomain(), "referfrom=y_wap_qtcp_ggong_sjdh");
				cookieManager.setCookie(AppRestClient.getDomain(), "lgname=" + PreferenceHelper.getInstance().getString(Const.USER_ACCOUNT, "--"));
				cookieManager.setCookie("http://10.10.30.107/index.php", "lgname=" + PreferenceHelper.getInstance().getString(Const.USER_ACCOUNT, "--"));

				cookieManager.setCookie(AppRestClient.getDomain(), "v=" + versionName);
				cookieManager.setCookie(AppRestClient.getDomain(), "mbid=" + mbid);
				cookieManager.setCookie("http://10.10.30.107/index.php", "v=" + versionName);
				cookieManager.setCookie("http://10.10.30.107/index.php", "mbid=" + mbid);
			} else {
				Toast.makeText(HelpActivity.this, "session 失效", Toast.LENGTH_LONG).show();
			}

			CookieSyncManager.getInstance().sync();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("NewApi")
	private void bingdingTitleUI() {
		// The full-cross layout has no mTitlebar, so it sizes its own title bar and close button.
		// It scales from a 1080-pixel reference width: at 720 px, scale is about 0.667, giving a
		// bar 91 px high and a button 66 by 68 px. The right margin stays 25 raw pixels.
		if (kcFull) {
			setContentView(R.layout.web_view_full_cross);
			mWebView = (WebView) findViewById(R.id.web_view);
			ImageView closeBtn = (ImageView) findViewById(R.id.btn_close);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			int width = DisplayUtil.getDisplayWidth(this);
			float scale = (float) ((float) width / 1080.0);
			
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_title);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width , (int)(scale*137.0));
			rl.setLayoutParams(lp);
			
			RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams((int)(scale*100), (int)(scale*102.0));
			btnlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnlp.addRule(RelativeLayout.CENTER_VERTICAL);
			btnlp.setMargins(0, DipPixelUtil.dip2px(this, 10*scale), 25, 0);
			closeBtn.setLayoutParams(btnlp);
			
			TextView tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText(mTitle);
		}else{
			mWebView = (WebView) findViewById(R.id.setting_help_webview);
			if (!TextUtils.isEmpty(mTitle)) {
				mTitlebar.tvTitle.setText(mTitle);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		onBackPress();
	}
	
	/**
	 * Three outcomes. With a URL loaded and no back flag, the page's slideBack script handles the
	 * press and the activity stays open. With the back flag, a confirm dialog is shown whose right
	 * button calls finish. Otherwise the process is ended directly, without finish.
	 */
	private void onBackPress(){
		if (!TextUtils.isEmpty(mCustomUrl) && !needback) {
			mWebView.loadUrl("javascript:common.action.slideBack()");
		} else if (needback) {
			// The dialog is created once and reused; the isShowing check stops a second press from
			// showing it twice.
			if (mNoTitleTwoButtonDialog == null) {
				mNoTitleTwoButtonDialog = new NoTitleTwoButtonDialog(this);
			}

			mNoTitleTwoButtonDialog.setContent("是否确认退出找回密码？");
			mNoTitleTwoButtonDialog.setLeftBtnStr("否");
			mNoTitleTwoButtonDialog.setRightBtnStr("是");

			mNoTitleTwoButtonDialog.setRightBtnListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();

				}

			});

			mNoTitleTwoButtonDialog.setLeftBtnListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			if (!mNoTitleTwoButtonDialog.isShowing()) {
				mNoTitleTwoButtonDialog.show();
			}
		}else {
			killProcessDelay();
		}		
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
	private void initWebview() {

		// Every URL is consumed here (returns true): crystalcmd links run native commands, and any
		// other URL is loaded again into the same view.
		mWebView.setWebViewClient(new WebViewClient() {
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				XLLog.log(TAG, "shouldOverrideUrlLoading:" + url);
				if (url == null || url.length() == 0) {
					XLLog.e("url null");
					return true;
				}
				Uri uri = Uri.parse(url);
				if (uri == null) {
					XLLog.e("bad uri");
					return true;
				}
				if (SCHEME_CRYSTAL.equalsIgnoreCase(uri.getScheme())) {
					// A command from a page that fails this check is swallowed silently, with
					// nothing run and nothing loaded.
					if (!AppRestClient.isAppPage(view.getUrl(), mCustomUrl)) {// commands only from the app's pages
						return true;
					}

					String command = uri.getHost();
					if (command == null || command.length() == 0) {
						XLLog.e("command null");
						return true;
					}
					HashMap<String, String> queryParameters = new HashMap<String, String>();
					// getQueryParameterNames exists from Honeycomb on and decodes values. The
					// older path splits the raw query by hand.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						Set<String> queryParameterNames = uri.getQueryParameterNames();
						for (String key : queryParameterNames) {
							queryParameters.put(key, uri.getQueryParameter(key));
						}

					} else {

						String query = uri.getQuery();

						if (query == null || query.length() == 0) {
							// no parameter

						} else {

							String[] queryList = query.split("&");
							for (String s : queryList) {
								String[] paramPair = s.split("=");
								// Only exact key=value pairs are kept: "a=1&b&c=2=3" yields just
								// a=1, and values stay percent-encoded.
								if (paramPair.length == 2) {
									queryParameters.put(paramPair[0], paramPair[1]);
								}
							}
						}
					}
					processJSRequest(command, queryParameters);

				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so the page does not show.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				XLLog.log(TAG, "loadUrl onPageStarted url:" + url + " title:" + view.getTitle());
				// Repeated on every page start so the header stays hidden while navigating when no
				// title was requested.
				if (!needtitle && !kcFull) {
					mTitlebar.titleLayout.setVisibility(View.GONE);
				}

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				XLLog.log(TAG, "loadUrl onPageFinished url:" + url + " title:" + view.getTitle());

				String title = view.getTitle();
				// The page's own title fills the header only when the caller gave no title and the
				// normal layout is in use.
				if (TextUtils.isEmpty(mTitle) && title != null && !kcFull) {
					mTitlebar.tvTitle.setText(title);
				}

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Screens without a title bar get the HWDIGGER error page; screens with one get
				// the full-size error page.
				if (!needtitle) {
					view.loadUrl(HWDIGGER_URL_ERROR);
				} else {
					view.loadUrl("file:///android_asset/error/sorry_full.html");
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});

		WebSettings settings = mWebView.getSettings();
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		File cacheDir = getBaseContext().getExternalCacheDir();// null while external storage is unavailable
		settings.setAppCachePath((cacheDir != null ? cacheDir : getCacheDir()).toString());
		settings.setAppCacheEnabled(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		loadWeb(mCustomUrl);

	}

	/**
	 * Runs a crystalcmd command that has passed the origin check; parameters hold the decoded
	 * query. Commands that match nothing are ignored.
	 */
	public void processJSRequest(String cmd, HashMap<String, String> parameters) {
		if (cmd == null) {
			return;
		}
		String command = cmd.trim();
		if (CMD_REMOVEWEBVIEW.equals(command)) {
			finish();
		} else if (CMD_OPEN_BROSWER.equals(command)) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// The url parameter is handed to the system VIEW intent, so any app that handles that
			// URI may open it.
			Uri content_url = Uri.parse(parameters.get("url"));
			intent.setData(content_url);
			startActivity(intent);
		} else if (CMD_LOGOUT.equals(command)) {
			// Logout reports the click, clears all notifications, logs out, finishes every
			// activity and then opens LoginActivity at the top of the stack.
			ReportUtil.reportAccoutClickLogout(this);

			MobclickAgent.onKillProcess(this);

			PreferenceHelper.getInstance().getString(Const.USER_ID, "");

			NotificationManager notiManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
			notiManager.cancelAll();							
			LoginHelper.getInstance().logout(10);
			CrystalApplication.getInstance().finishAllActivity();
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setClass(HelpActivity.this, LoginActivity.class);
			startActivity(i);

		} else if (CMD_NEWH5.equals(command)) {

			String url = parameters.get("url");

			Iterator<Map.Entry<String, String>> iter = parameters.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				if (!key.equals("url"))
					url = url + "&" + key + "=" + val;
			}
			startActivity(this, url, "水晶矿场", false, false);

		} else if (CMD_WRITE_COOKIE.equals(command)) {
			initCookie();
		} else if (CMD_REFRESHWEBVIEW.equals(command)) {
			mWebView.reload();
		} else if (CMD_DIGGER_NUM_NO.equals(command)) {
			// Result code 100 reports the digger_num=0 case to a caller that used
			// startActivityForResult; digger_num=1 finishes without setting a result.
			setResult(100);
			finish();
		} else if (CMD_DIGGER_NUM_YES.equals(command)) {
			finish();
		} else if (CMD_SHARE.equals(command)) {
			if (!TextUtils.isEmpty(parameters.get("type"))) {
				// A type that is not numeric throws here, because this branch has no try.
				int type = Integer.valueOf(parameters.get("type"));
				String description = parameters.get("context");
				String title = parameters.get("title");
				String icon = parameters.get("icon");
				String link = parameters.get("link");
				ShareHelper.getInstance(this).toShare(type, description, title, icon, link, null);
			}

		} else if (GameCpp.CMD_PAY.equals(command)) {
			// A missing or malformed goods_id, diamond, money or srcid throws inside the try, and
			// the catch drops the request silently. The quantity is always 1.
			try {
				String goods_id = parameters.get("goods_id");
				int diamond = Integer.valueOf(parameters.get("diamond"));
				double money = Double.valueOf(parameters.get("money"));
				int num = 1;
				int srcid = Integer.valueOf(parameters.get("srcid"));
				gotoPay(this, goods_id, diamond, money, num, srcid);
			} catch (Exception e) {

			}

		} else if (CMD_OPENPACKAGE.equals(command)) {
			String app_package = parameters.get("package");
			String mainActivity = parameters.get("mainui");
			if (AppInfoUtil.isAppInstalled(this, app_package)) {
				// A missing user id falls back to "0", so the parse yields 0.
				long userid = Long.parseLong(PreferenceHelper.getInstance().getString(Const.USER_ID, "0"));
				String name = PreferenceHelper.getInstance().getString(Const.NICK_NAME, "");
				String sessionid = PreferenceHelper.getInstance().getString(Const.USER_SESSION_ID, "");
				AppInfoUtil.openPackage(this, app_package, mainActivity, userid, name, sessionid,61);									
			} else {
				// When the package is absent, the page's xzbConfirm script is called so the page
				// can offer the app.
				mWebView.loadUrl("javascript:xzbConfirm()");
			}

		} else if (CMD_DOWNLOAD.equals(command)) {
			String url = parameters.get("url");
			AppInfoUtil.downloadUrl(this, url);
		}
	}

	private void gotoPay(Activity context, String goods_id, int diamond_num, double sum, int num, int srcid) {
		PayHelper.getInstance(context).showPayEnter(goods_id, diamond_num, sum, num, srcid);
	}

	private void loadWeb(String url) {

		// A null URL loads nothing, leaving the view blank; exceptions from loadUrl are only
		// logged.
		if (url != null) {
			try {
				mWebView.loadUrl(url);
			} catch (Exception e) {
				XLLog.log(TAG, "loadWeb error msg=" + e.getMessage());
			}
		}

	}

	/**
	 * Every route that closes this screen, including native commands and dialogs, ends the process
	 * through killProcessDelay.
	 */
	@Override
	public void finish() {
		super.finish();
		killProcessDelay();
	}
	
	/**
	 * Sleeps 200 ms on the calling thread, usually the UI thread, then starts a thread that calls
	 * System.exit(0). Every activity in the process ends, not just this one. If the sleep is
	 * interrupted the thread is never started and the process keeps running.
	 */
	public void killProcessDelay() {
		Thread t = new Thread(new Runnable() {
			public void run() {				
				System.exit(0);
			}
		});

		try {
			Thread.sleep(200);
			t.start();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
