/*
 * Covers launch routing through the guide, splash, new-version, login and key-client screens,
 * auto-login from kept credentials, manual login, and the entry screen's press-back-twice exit.
 * keptAccount writes the xl_member account and password that XLUserUtil.userAutoLogin reads when
 * given no account, plus the stored phone that makes the splash try auto-login at all. started
 * waits for an intent, because some screens start the next one from a timer's thread, and takes it
 * without building the activity. XLUserUtil's answer codes decide the routes: 3 for a wrong login
 * password, 16777216 when an auto-login password no longer matches.
 */
package com.cyvolio.crystalandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.DES3Utils;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;
import com.cyvolio.stub.api.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends CrystalTestCase {
	/**
	 * One shared preference helper that the tests seed and read back.
	 */
	private final PreferenceHelper pref = PreferenceHelper.getInstance();

	/** What an earlier sign-in left on the device: the stand-in's kept account and the stored phone; no one online. */
	private static void keptAccount(String password) {
		// The password is compared with the account's own password; miner01's is 123456, so any
		// other value makes auto-login answer 16777216.
		app().getSharedPreferences("xl_member", Context.MODE_PRIVATE).edit()
				.putString("account", "miner01").putString("password", password).commit();
		// Without this stored phone the splash goes straight to login, as the first half of the
		// no-phone test shows.
		PreferenceHelper.getInstance().setString(Const.USER_PHONE, "13800138001");
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next activity the screen starts (some start from a timer's thread), without building it. */
	private static Intent started(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity also removes the intent from the queue, unlike the peek used in
		// the wait.
		return shadowOf(from).getNextStartedActivity();
	}

	private static void assertStarted(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	private static SplashActivity splash() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void launcherAfterTheFirstRunGoesStraightToSplash() {
		// With IS_FIRST_TIME false the guide forwards at once to the splash and finishes.
		// StartTest leaves it unset and sees the guide page.
		pref.setBoolean(Const.IS_FIRST_TIME, false);
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		assertStarted(SplashActivity.class, shadowOf(guide).getNextStartedActivity());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void splashWithoutStoredPhoneGoesToLoginAndWithoutNetworkNeverSignsIn() throws Exception {
		SplashActivity splash = splash();
		assertStarted(LoginActivity.class, started(splash));
		assertTrue(splash.isFinishing());

		keptAccount("123456");
		// With no active network the splash shows a toast and goes to login without signing anyone
		// in, although an account is kept.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		splash = splash();
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		assertStarted(LoginActivity.class, started(splash));
		assertFalse(XLUserUtil.getInstance().userIsOnline());
	}

	@Test
	public void splashWithStoredPhoneAutoLogsInToMain() throws Exception {
		keptAccount("123456");
		SplashActivity splash = splash();
		Intent main = started(splash);
		assertStarted(MainActivity.class, main);
		// The default of true means a missing extra would fail this check, not pass it.
		assertFalse(main.getBooleanExtra("isFromWelcomeActivity", true));
		assertTrue(splash.isFinishing());
		assertEquals("10001", pref.getString(Const.USER_ID, ""));
		assertEquals(XLUserUtil.getInstance().getCurrentUser().getStringValue(XLUserInfo.USERINFOKEY.SessionID),
				pref.getString(Const.USER_SESSION_ID, ""));
	}

	@Test
	public void newVersionScreenShowsOnceAfterAnUpdate() throws Exception {
		// Setting lastUpdateTime on the package info is what routes the splash to
		// NewVersionActivity on the next start.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).lastUpdateTime = 5000;
		keptAccount("123456");
		SplashActivity splash = splash();
		Intent intent = started(splash);
		assertStarted(NewVersionActivity.class, intent);
		NewVersionActivity news = Robolectric.buildActivity(NewVersionActivity.class, intent).setup().get();
		news.findViewById(R.id.btnEnter).performClick();
		Intent main = shadowOf(news).getNextStartedActivity();
		assertStarted(MainActivity.class, main);
		// This route sets isFromWelcomeActivity to true. The default false makes a missing extra
		// fail.
		assertTrue(main.getBooleanExtra("isFromWelcomeActivity", false));

		XLUserUtil.getInstance().getCurrentUser().clearUserData();// the app is started again
		// After the user data is cleared, the next splash signs in again and goes straight to
		// main, which shows the new-version screen appears only once.
		assertStarted(MainActivity.class, started(splash()));
	}

	@Test
	public void autoLoginCode16777216ClearsThePasswordAndItsDialogLeadsToLogin() throws Exception {
		keptAccount("old-password");
		// USER_PASSWD holds the encrypted password, which the 16777216 answer must clear to an
		// empty string.
		pref.setString(Const.USER_PASSWD, DES3Utils.encryptMode("old-password"));
		SplashActivity splash = splash();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("", pref.getString(Const.USER_PASSWD, ""));
		assertEquals("账号已安全升级，请重新输入账号信息",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent)).getText().toString());
		// The dialog replaces navigation; nothing is started until its button is pressed.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		ShadowDialog.getLatestDialog().onBackPressed();// the button is the only way out
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
		assertStarted(LoginActivity.class, started(splash));
		assertTrue(splash.isFinishing());
	}

	private LoginActivity loginScreen(String account) {
		// startLoginActivity queues its intent on the application, which is taken and built here
		// so that the account extra prefills the field.
		LoginActivity.startLoginActivity(app(), account);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void loginEntersMainWithTheCookieValuesStored() throws Exception {
		LoginActivity login = loginScreen("miner01");
		assertEquals("miner01", ((EditText) login.findViewById(R.id.etAccount)).getText().toString());
		type(login, R.id.etPassword, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		assertStarted(MainActivity.class, started(login));
		assertTrue(login.isFinishing());
		String session = pref.getString(Const.USER_SESSION_ID, "");
		assertFalse(session.isEmpty());
		assertEquals("10001", pref.getString(Const.USER_ID, ""));
		assertEquals("矿工一号", pref.getString(Const.NICK_NAME, ""));
		assertEquals("miner01", pref.getString(Const.USER_ACCOUNT, ""));
		// The stored password is compared with encryptMode of the typed one, so the same
		// encryption must be used on both sides.
		assertEquals(DES3Utils.encryptMode("123456"), pref.getString(Const.USER_PASSWD, ""));
		assertEquals("13800138001", pref.getString(Const.USER_PHONE, ""));
		assertEquals("600001", pref.getString(Const.USER_MID, ""));
		// The cookie starts with sessionid and then userid, separated by semicolons without
		// spaces.
		assertTrue(AppRestClient.getCookie().startsWith("sessionid=" + session + ";userid=10001;"));
		// The first request logged for user 10001 after login must be usr/privilege.
		assertTrue(ApiServer.requests("10001").get(0).startsWith("usr/privilege"));
	}

	@Test
	public void aKeyClientEntersTheKeyClientPageFromLoginAndFromSplash() throws Exception {
		// miner03 is routed to HelpActivity, with the key-client page URL in url_idx, instead of
		// MainActivity.
		LoginActivity login = loginScreen("miner03");
		type(login, R.id.etPassword, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		Intent page = started(login);
		assertStarted(HelpActivity.class, page);
		assertEquals("http://1-api.mining.example/index.php?r=kcv3/keyclient", page.getStringExtra("url_idx"));

		XLUserUtil.getInstance().getCurrentUser().clearUserData();// the app is started again
		page = started(splash());
		assertStarted(HelpActivity.class, page);
		// From the splash the extra is compared with getKeyClientURL, which must agree with the
		// login route's literal.
		assertEquals(LoginActivity.getKeyClientURL(), page.getStringExtra("url_idx"));
	}

	@Test
	public void loginRefusesAnEmptyPasswordAndAWrongOne() throws Exception {
		LoginActivity login = loginScreen("miner01");
		// With no password typed the click only shows a toast.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etPassword, "654321");
		login.findViewById(R.id.btnLogin).performClick();
		// XLUserUtil.userLogin answers code 3 for a wrong password, and its description is the
		// text this toast must show.
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(XLUserUtil.getInstance().userIsOnline());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void entryScreenLeadsToItsPagesAndBackTwiceExits() {
		LoginAndRegisterActivity entry = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		entry.findViewById(R.id.login_btn).performClick();
		assertStarted(LoginActivity.class, shadowOf(entry).getNextStartedActivity());
		entry.findViewById(R.id.register_btn).performClick();
		assertStarted(RegisterActivity.class, shadowOf(entry).getNextStartedActivity());
		entry.findViewById(R.id.crystal_protocol_tv).performClick();
		assertEquals("http://portal.example/index.php?r=useragreement",
				shadowOf(entry).getNextStartedActivity().getStringExtra("url_idx"));

		// The first back press only shows a toast. The second finishes the screen and kills the
		// process, which ShadowProcess records.
		entry.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(entry.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		entry.onBackPressed();
		assertTrue(entry.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
