/*
 * Drives the game screen, the in-app web windows and the web-page pay flow under Robolectric,
 * checking what reaches the stub API, which cookies are written and which screens are started.
 * Links are fed straight into each WebView's client through click, so the tests observe how the
 * app routes crystalcmd page commands and which pages it loads. Most tests call login first so the
 * session cookie exists; the push and open-package tests also run with no user. GameCpp and
 * HelpActivity keep their current web view and dialog in static fields, which the tests read after
 * each step.
 */
package com.cyvolio.crystalandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;
import com.cyvolio.redcrystalandroid.wxapi.WXPayEntryActivity;
import com.cyvolio.stub.api.ApiServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The game and its web windows, web-page pay, opening from a push, the crystal box page. */
public class GameWebTest extends CrystalTestCase {
	/**
	 * Root of the app's API pages; the tests append query strings such as ?r=kcv3/shop to it.
	 */
	private static final String BASE = AppRestClient.BASE_URL;

	/**
	 * Starts the game with the rest client's cookie in its intent, the same extra the main
	 * screen's enter button sets.
	 */
	private static GameCpp game() {
		return Robolectric.buildActivity(GameCpp.class,
				new Intent().putExtra(GameCpp.COOKIE, AppRestClient.getCookie())).setup().get();
	}

	private static void click(WebView web, String url) {
		// Calls the client's override hook directly; its return value is ignored, and only the
		// loads and starts it causes are checked.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void enteringGameFromMainWritesSessionCookieAndReportsEntry() throws Exception {
		login("miner01");
		String sid = PreferenceHelper.getInstance().getString(Const.USER_SESSION_ID, "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));// the game's clock starts at 0, a device's is far on
		main.findViewById(R.id.btnCrystalEnterMine).performClick();
		// next asserts that the enter button started GameCpp and builds it; building it writes the
		// cookie checked below.
		next(main, GameCpp.class);
		String cookie = CookieManager.getInstance().getCookie(AppRestClient.getDomain());
		// The whole cookie is the failure message, so a missing session id or a missing userid
		// 10001 (miner01's id) is visible at once.
		assertTrue(cookie, cookie.contains("sessionid=" + sid) && cookie.contains("userid=10001"));
		// waitFor is needed because the play-time report is sent from a background thread.
		waitFor(() -> ApiServer.requests("10001").contains("usr/reportPlayTime?dl=0&t=0&v=1"));
	}

	@Test
	public void gameWindowSetsTitleAndClosesOnPageCommands() throws Exception {
		login("miner01");
		game();
		GameCpp.displayWebView(BASE + "?r=kcv3/steal", "偷取", GameCpp.TYPE_WINDOW);
		// The window is shown through a posted task, so the looper must run before the dialog is
		// checked.
		idle();
		WebView web = GameCpp.m_webView;
		assertTrue(GameCpp.dlg.isShowing());
		click(web, "http://1-api.mining.example/?");// the bare API address is not opened
		// The opened page still carries version=2.0.0, appended when it was loaded.
		assertEquals(BASE + "?r=kcv3/steal&version=2.0.0", shadowOf(web).getLastLoadedUrl());
		// The title is sent URL-encoded and the window shows it decoded.
		click(web, "crystalcmd://settitle?title=%E5%AE%9D%E7%AE%B1");
		assertEquals("宝箱", ((TextView) GameCpp.dlg.findViewById(R.id.tv_title)).getText().toString());
		click(web, "crystalcmd://closeWebview");
		assertFalse(GameCpp.dlg.isShowing());
		// Closing also clears the static web view, so no later step or test finds the old one.
		assertNull(GameCpp.m_webView);
	}

	@Test
	public void gameWindowLogoutEndsOnLoginScreen() throws Exception {
		login("miner01");
		GameCpp game = game();
		GameCpp.displayWebView(BASE + "?r=kcv3/account", "", GameCpp.TYPE_WINDOW);
		idle();
		click(GameCpp.m_webView, "http://other.example/page");// a page outside the app's: its commands do nothing
		click(GameCpp.m_webView, "crystalcmd://logout");
		// Still logged in: the logout command came after an outside page was loaded, so it was
		// ignored until an app page is loaded again below.
		assertTrue(XLUserUtil.getInstance().userIsLogined());
		click(GameCpp.m_webView, BASE + "?r=kcv3/account");
		click(GameCpp.m_webView, "crystalcmd://logout");
		// logout starts the login screen and finishes the game.
		next(game, LoginActivity.class);
		assertTrue(game.isFinishing());
		assertFalse(XLUserUtil.getInstance().userIsLogined());
		// The stored session id is removed rather than blanked, since reading it with a null
		// default gives null.
		assertNull(PreferenceHelper.getInstance().getString(Const.USER_SESSION_ID, null));
		GameCpp.removeWebView(null);
	}

	/** Pays on a web page (HelpActivity); it is never finished here: its finish() ends the process. */
	@Test
	public void webPayCreditsDiamondsOnlyForAPaidOrder() throws Exception {
		login("miner01");
		Application app = RuntimeEnvironment.getApplication();
		// Starts through the app's own entry point, then builds the activity from the intent it
		// queued on the application.
		HelpActivity.startActivity(app, BASE + "?r=kcv3/shop", "商城", true, true);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		WebView web = HelpActivity.mWebView;
		String pay = "crystalcmd://pay?goods_id=1&diamond=60&money=6&srcid=2";

		click(web, pay);// the stand-in answers unpaid: cancelled
		WXPayEntryActivity cancelled = payResult(help);
		assertEquals("已取消支付，获得0个钻石。", tips(cancelled));
		// The submit request carries goods_num=1 though the command has no count, and neither
		// diamond nor money is forwarded.
		assertEquals("appPay/wxSubmitOrder?goods_id=1&goods_num=1&srcid=2", last());

		// The flag is set before each pay it should apply to, which is why it is set again before
		// the third.
		WXAPIFactory.setNextPayPaid(true);// paid by WeChat, but not on the server
		click(web, pay);
		WXPayEntryActivity unpaid = payResult(help);
		// The result screen queries the order and shows the unpaid text; the shop page keeps its
		// URL, so no success call was sent to it.
		waitFor(() -> "订单尚未支付".equals(tips(unpaid)));
		assertTrue(last().startsWith("appPay/wxQueryOrder?order_id=WX"));
		assertEquals(BASE + "?r=kcv3/shop", shadowOf(web).getLastLoadedUrl());

		WXAPIFactory.setNextPayPaid(true);
		click(web, pay);
		// The order id is stored only once the submit has answered, so the test waits for the
		// result screen to be queued before marking that order paid; the following query then
		// finds it paid.
		waitFor(() -> shadowOf(help).peekNextStartedActivity() != null);
		ApiServer.markPaid(PreferenceHelper.getInstance().getString(Const.ORDER_ID, ""));
		WXPayEntryActivity paid = payResult(help);
		waitFor(() -> "支付成功，获得60个钻石。".equals(tips(paid)));
		// On success the shop page gets a JavaScript call carrying the credited diamonds, 60 here.
		assertEquals("javascript:PaySuccessWxFn('60')", shadowOf(web).getLastLoadedUrl());
	}

	/** Opens an installed app from a web page, also with no user stored; never from another site's page. */
	@Test
	public void webPageOfTheAppOpensAnInstalledApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HelpActivity.startActivity(app, BASE + "?r=kcv3/plugins", "插件", true, false);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// Targets this app's own package and main class, so the launch resolves inside the test.
		String open = "crystalcmd://openpackage?package=" + app.getPackageName() + "&mainui=" + MainActivity.class.getName();
		click(HelpActivity.mWebView, open);
		Intent opened = shadowOf(help).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// No user is logged in, yet the userid extra is 0 rather than the -1 default, so it is
		// always put.
		assertEquals(0, opened.getLongExtra("userid", -1));
		click(HelpActivity.mWebView, "http://other.example/page");
		click(HelpActivity.mWebView, open);
		// Once a page of another site has loaded, the same command starts nothing.
		assertNull(shadowOf(help).getNextStartedActivity());
	}

	private static String last() {
		// Requests are recorded per user id in arrival order, so the last entry is the newest; an
		// empty list would throw.
		List<String> r = ApiServer.requests("10001");
		return r.get(r.size() - 1);
	}

	private static WXPayEntryActivity payResult(Activity from) throws Exception {
		// Pay results arrive through other threads; peek leaves the intent queued so next can
		// still consume it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, WXPayEntryActivity.class);
	}

	private static String tips(Activity a) {
		return ((TextView) a.findViewById(R.id.tips)).getText().toString();
	}

	@Test
	public void pushOpenGoesToMainWhenLoggedInElseToSplash() throws Exception {
		// With no user the push opens the splash screen; pushOpen also asserts that the receiving
		// activity finished itself.
		assertEquals(SplashActivity.class.getName(), pushOpen());
		login("miner01");
		assertEquals(MainActivity.class.getName(), pushOpen());
	}

	private static String pushOpen() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RecvUmengMessageActivity.class)
				.putExtra("openCrystalFragment", "true");
		RecvUmengMessageActivity r = Robolectric.buildActivity(RecvUmengMessageActivity.class, i).setup().get();
		assertTrue(r.isFinishing());
		return shadowOf(r).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void crystalBoxLoadsBoxPageWithSessionCookie() throws Exception {
		login("miner01");
		String sid = PreferenceHelper.getInstance().getString(Const.USER_SESSION_ID, "");
		CrystalBoxActivity box = Robolectric.buildActivity(CrystalBoxActivity.class).setup().get();
		WebView web = (WebView) box.findViewById(R.id.wbBox);
		// The box page is loaded, and the cookie for that URL carries the session id that login
		// stored.
		assertEquals(BASE + "?r=box", shadowOf(web).getLastLoadedUrl());
		String cookie = CookieManager.getInstance().getCookie(BASE + "?r=box");
		assertTrue(cookie, cookie.contains("sessionid=" + sid) && cookie.contains("userid=10001"));
	}
}
