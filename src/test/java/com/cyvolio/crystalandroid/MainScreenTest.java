/*
 * Checks the main screen against the stub API: the figures it shows from mine/info, the badges for
 * new messages and releases, the enter button and its one-second guard, the menu rows, and the
 * five-minute poll that stops when paused or offline. Every MainActivity built through main is
 * kept in opened, so pauseMain can pause those still running after each test; JUnit runs this
 * @After before the base class's, so their polling stops before the logout. main waits until a
 * mine/info request was recorded and its answer reached the uncollected view, so assertions never
 * see the screen's initial values. The per-user request lists from ApiServer are the main evidence
 * of what the screen did.
 */
package com.cyvolio.crystalandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.bean.DeviceType;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;
import com.cyvolio.stub.api.ApiServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends CrystalTestCase {

	/**
	 * Controllers of every main screen this test built, in build order; opened.get(0) is the first
	 * one.
	 */
	private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

	@After
	public void pauseMain() {
		for (ActivityController<MainActivity> c : opened) {
			// Finishing screens are skipped; pausing the ones still running ends their poll, so
			// they cannot send requests into the next test.
			if (!c.get().isFinishing()) {
				c.pause();
			}
		}
	}

	/** The main screen after login, once its first mine/info answer is shown. */
	private MainActivity main(String userid) throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		opened.add(c);
		MainActivity main = c.get();
		// Both conditions are needed: the count proves the poll went out, and text other than "0"
		// proves its answer was applied on the main thread.
		waitFor(() -> polls(userid) > 0 && !"0".equals(text(main, R.id.tvCrystalUncollected)));
		return main;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static long polls(String userid) {
		// Matches by prefix, so reports and other calls are not counted, whatever their query
		// strings.
		return ApiServer.requests(userid).stream().filter(r -> r.startsWith("mine/info")).count();
	}

	/** What the stub server answers to mine/info for the signed-in user, asked directly. */
	private static JsonObject serverMineInfo() throws Exception {
		// Uses the client's cookie, so the server answers for the same user the screen polls for.
		HttpURLConnection con = (HttpURLConnection) new URL(AppRestClient.getAbsoluteUrl("") + "?r=mine/info").openConnection();
		con.setRequestProperty("Cookie", AppRestClient.getCookie());
		// setDoOutput turns the request into a POST; v=4 is written as its form body.
		con.setDoOutput(true);
		con.getOutputStream().write("v=4".getBytes());
		return JsonParser.parseReader(new InputStreamReader(con.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	@Test
	public void mainScreenShowsTheServersCountsAndLargeValuesShortened() throws Exception {
		login("miner01");
		MainActivity main = main("10001");
		JsonObject s = serverMineInfo();
		// Small counts are shown exactly as the server sends them; only the large total below is
		// shortened.
		assertEquals(s.get("td_not_in_a").getAsString(), text(main, R.id.tvCrystalUncollected));
		assertEquals(s.get("s").getAsString(), text(main, R.id.tvSecretUncollected));
		assertEquals(s.get("td_c").getAsString(), text(main, R.id.tvZHUANQIANBAOCollected));
		assertEquals(s.get("w_zqb").getAsInt() + " 台赚钱宝工作中", text(main, R.id.tvZHUANQIANBAOSpeed));
		assertEquals(s.get("w_s").getAsInt() + " 台秘银矿机工作中", text(main, R.id.tvBoxIncome));
		assertEquals("12w+", text(main, R.id.tvTotalBoxIncome));
		// miner01 has a 赚钱宝 that can be upgraded, and the server offers an activity icon
		assertEquals(View.VISIBLE, main.findViewById(R.id.upgrade).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.zhuanqianbaoSpeed).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.openZQB).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivCrystalBox).getVisibility());
		// the novice call and the push token report reach the server
		String token = PushAgent.getInstance(main).getRegistrationId();
		waitFor(() -> ApiServer.requests("10001").contains("silver/play")
				&& ApiServer.requests("10001").contains("usr/reportDevice?appv=2.0.0&c=1&dtn=" + token + "&v=1"));

		XLUserUtil.getInstance().userLogout(null, null);
		// Switching users repeats the base class teardown, logout and then reset, before signing
		// in as miner04.
		AppRestClient.resetLoginInfo();
		login("miner04");// 12 000 000 uncollected, 1 234 567 collected today, 123 456 789 silver
		main = main("10004");
		// Values past the display limits are capped: 12 000 000 shows as 1000w+, 1 234 567 as
		// 999999+, 123 456 789 as 9999w+.
		assertEquals("1000w+", text(main, R.id.tvCrystalUncollected));
		assertEquals("999999+", text(main, R.id.tvZHUANQIANBAOCollected));
		assertEquals("9999w+", text(main, R.id.tvTotalBoxIncome));
		// no 赚钱宝: the open text instead of the speed row
		assertEquals("开通赚钱宝", text(main, R.id.openZQB));
		assertEquals(View.GONE, main.findViewById(R.id.zhuanqianbaoSpeed).getVisibility());
		// miner04 gets no novice call, unlike miner01 above.
		assertFalse(ApiServer.requests("10004").contains("silver/play"));
		main.findViewById(R.id.hw_digger_ll).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), open.getComponent().getClassName());
		// For a user without a 赚钱宝 the same row opens the info page in HelpActivity, while for
		// miner01 it opens the monitor.
		assertTrue(open.getStringExtra("url_idx").endsWith("?r=kcv3/zqbinfo"));
	}

	@Test
	public void onlyAMessageNewerThanTheLastSeenShowsTheDot() throws Exception {
		login("miner01");// messages 1..3
		PreferenceHelper pref = PreferenceHelper.getInstance();
		// The last-seen id equals miner01's newest message id, 3, so nothing counts as new.
		pref.setLong(Const.MAX_SYS_MSG_ID, 3);
		MainActivity main = main("10001");
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_my_new).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_setting_system_msg_new).getVisibility());

		// Lowering the last-seen id to 2 makes message 3 new; a fresh screen is built to run the
		// check again, and its dot shows once its own answer arrives.
		pref.setLong(Const.MAX_SYS_MSG_ID, 2);
		MainActivity second = main("10001");
		waitFor(() -> second.findViewById(R.id.iv_my_new).getVisibility() == View.VISIBLE);
		main = second;
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_setting_system_msg_new).getVisibility());
		// The new-message state is also saved in preferences, where the messages row later clears
		// it.
		assertTrue(pref.getBoolean(Const.MSG_NEW, false));
	}

	@Test
	public void newerReleaseShowsTheDotTheSettingsMarkAndTheUpdateDialog() throws Exception {
		File release = File.createTempFile("release", ".json");
		// The release file's version is newer than the app's 2.0.0, so the update check reports a
		// new version.
		Files.write(release.toPath(), "{\"versionCode\":21,\"version\":\"2.1.0\",\"updateLog\":\"新功能\"}".getBytes("UTF-8"));
		UmengUpdateAgent.setReleaseFile(release.getPath());
		try {
			login("miner01");
			// All messages are marked seen, so the dot can only come from the new version.
			PreferenceHelper.getInstance().setLong(Const.MAX_SYS_MSG_ID, 3);
			MainActivity main = main("10001");
			assertTrue(MainActivity.HasNewVersion);
			assertEquals(View.VISIBLE, main.findViewById(R.id.iv_my_new).getVisibility());
			assertEquals(View.VISIBLE, main.findViewById(R.id.iv_setting_msg_newversion).getVisibility());
			assertEquals("发现新版本 2.1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			// The default release file and the static flag are restored even when an assertion
			// fails, since both outlive this test.
			UmengUpdateAgent.setReleaseFile("stubs/update.json");
			MainActivity.HasNewVersion = false;
		}
	}

	@Test
	public void enterStartsTheGameWithTheCookieOnceASecond() throws Exception {
		login("miner01");
		MainActivity main = main("10001");
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_guide).getVisibility());
		main.findViewById(R.id.btnCrystalEnterMine).performClick();
		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(GameCpp.class.getName(), game.getComponent().getClassName());
		assertEquals(AppRestClient.getCookie(), game.getStringExtra(GameCpp.COOKIE));
		assertTrue(game.getStringExtra(GameCpp.COOKIE).contains("userid=10001"));
		// the guide and the activity icon are done with once the game was entered
		assertEquals(View.GONE, main.findViewById(R.id.tv_guide).getVisibility());
		// The icon becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ivCrystalBox).getVisibility());
		main.findViewById(R.id.crystalCollect).performClick();
		// A second click within a second starts nothing. Real time is slept below and the looper
		// clock is not moved, so the guard reads a clock that the looper does not advance.
		assertNull(shadowOf(main).getNextStartedActivity());
		Thread.sleep(1001);
		main.findViewById(R.id.crystalCollect).performClick();
		assertEquals(GameCpp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the game's reports reach the API through the receiver the main screen registered
		GameReportBR.reportActionActivity(main, ReportActionId.COLLECT);
		waitFor(() -> ApiServer.requests("10001").contains("usr/hand?actid=" + ReportActionId.COLLECT));
	}

	@Test
	public void clicksAndMenuRowsOpenTheirScreens() throws Exception {
		login("miner01");
		// Only created, not resumed, and no summary has arrived yet, so the row ignores the click.
		MainActivity early = Robolectric.buildActivity(MainActivity.class).create().get();
		early.findViewById(R.id.hw_digger_ll).performClick();
		assertNull(shadowOf(early).getNextStartedActivity());// 赚钱宝 waits for the first summary
		MainActivity main = main("10001");
		// ids and screens are parallel arrays: clicking ids[i] must start screens[i], and each
		// intent is consumed so the next check sees only the next start.
		int[] ids = { R.id.hw_digger_ll, R.id.secret_rl, R.id.setting_header_finish, R.id.rl_setting_my_account,
				R.id.ll_setting_system_msg, R.id.rl_in_account, R.id.rl_invitecode, R.id.rl_setting, R.id.ll_setting_about,
				R.id.ll_setting_feedback };
		Class<?>[] screens = { DiggerHistoryActivity.class, HelpActivity.class, MyAssetActivity.class,
				MyAccountActivity.class, SettingSystemMsgActivity.class, CrystalRecordActivity.class, HelpActivity.class,
				MySettingActivity.class, SettingAboutActivity.class, SettingFeedbackActivity.class };
		List<Intent> started = new ArrayList<>();
		// The header's left button opens the sliding menu that holds the settings rows.
		main.findViewById(R.id.ll_setting_header_left).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			started.add(shadowOf(main).getNextStartedActivity());
			assertEquals(screens[i].getName(), started.get(i).getComponent().getClassName());
		}
		assertEquals(DeviceType.ZHUAN_QIAN_BAO, started.get(0).getIntExtra("type", 0));
		assertTrue(started.get(1).getStringExtra("url_idx").contains("?r=kcv3/silveraccount&from=1"));
		// The invite-code row opens the share-code page in HelpActivity.
		assertTrue(started.get(6).getStringExtra("url_idx").endsWith("/index.php?r=kcv3/sharecode"));
		// the messages and invite rows clear their badges
		assertFalse(PreferenceHelper.getInstance().getBoolean(Const.MSG_NEW, true));
		assertEquals(View.GONE, main.findViewById(R.id.iv_setting_system_msg_new).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_share_new).getVisibility());

		main.findViewById(R.id.info_crystal).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// With no active network the feedback row starts nothing and only shows the disconnected
		// toast.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.ll_setting_feedback).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("网络已经断开", ShadowToast.getTextOfLatestToast());

		// coming back to the screen hides the menu
		opened.get(0).pause().resume();
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void pollRepeatsEveryFiveMinutesAndStopsOnPauseOrNetworkLoss() throws Exception {
		login("miner01");
		main("10001");
		ActivityController<MainActivity> c = opened.get(0);
		// Exactly one poll at start; moving the looper clock on by five minutes brings the second.
		assertEquals(1, polls("10001"));
		later(5);
		waitFor(() -> polls("10001") == 2);

		c.pause();
		later(11);
		// While paused, eleven minutes of looper time bring no poll; the real sleep gives a stray
		// request time to be recorded before counting.
		Thread.sleep(300);
		assertEquals(2, polls("10001"));
		c.resume();
		// Resuming polls at once rather than after the next five-minute step.
		waitFor(() -> polls("10001") == 3);

		ConnectivityManager cm = (ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The screen is given both the empty active network and a broadcast carrying disconnected
		// wifi info, as the system would send them.
		shadowOf(cm).setActiveNetworkInfo(null);
		connectivityChanged(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		later(11);
		Thread.sleep(300);
		assertEquals(3, polls("10001"));
		shadowOf(cm).setActiveNetworkInfo(net);
		// Restoring the original info and broadcasting it brings an immediate fourth poll.
		connectivityChanged(net);
		waitFor(() -> polls("10001") == 4);
	}

	private static void later(int minutes) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	/** As the system sends it: with the network's info. */
	private static void connectivityChanged(NetworkInfo info) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
		// The broadcast is delivered through the main looper, so it reaches receivers only when
		// the looper runs.
		idle();
	}
}
