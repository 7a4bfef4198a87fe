/*
 * Checks the device monitor screen, its device-list screen, the ability tip and the miner web page
 * against the stub API. monitor starts DiggerHistoryActivity from a bare host activity through its
 * own start method, so the intent is built as the app builds it, and waits until both device rows
 * of the chosen type are drawn. Rows are compared through assertRow, which joins name, state,
 * speed and unit into one string, and the bar graph's private fields are read by reflection. The
 * ability tip test writes DetectionHWAbility records for user 10001 directly to steer when the tip
 * shows.
 */
package com.cyvolio.crystalandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.crystalandroid.api.GsonHelper;
import com.cyvolio.crystalandroid.bean.DetectionHWAbility;
import com.cyvolio.crystalandroid.bean.DeviceStatResp;
import com.cyvolio.crystalandroid.bean.DeviceType;
import com.cyvolio.crystalandroid.bean.ProduceStatResp;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.view.BarGraphView;
import com.cyvolio.redcrystalandroid.R;
import com.cyvolio.stub.api.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MonitorTest extends CrystalTestCase {
	/**
	 * Used to place stored times whole days before now; the L makes the product a long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private static DiggerHistoryActivity monitor(int type) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DiggerHistoryActivity.startActivity(host, type);
		DiggerHistoryActivity a = next(host, DiggerHistoryActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		// miner01 has two devices of each type tested, so two child rows mean the list answer has
		// been drawn.
		waitFor(() -> list.getChildCount() == 2);
		return a;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void assertRow(View row, String name, String state, String speed, String unit) {
		// Joining the four texts makes one failure message show every field of the row.
		assertEquals(name + state + speed + unit, text(row, R.id.name) + text(row, R.id.deviceStat)
				+ text(row, R.id.speed) + text(row, R.id.item_kbps));
	}

	private static int graph(BarGraphView g, String field) throws Exception {
		// The graph's fields are private, so they are read by reflection; a renamed field fails
		// with NoSuchFieldException.
		Field f = BarGraphView.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.getInt(g);
	}

	@Test
	public void monitorShowsDevicesOfItsTypeAndTheHourlyProduce() throws Exception {
		login("miner01");
		DiggerHistoryActivity a = monitor(DeviceType.ZHUAN_QIAN_BAO);
		assertEquals("赚钱宝监控", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertRow(list.getChildAt(0), "赚钱宝一代", "工作", "12", "Mbps");
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.icon_upgrade).getVisibility());
		assertRow(list.getChildAt(1), "赚钱宝二代", "休眠", "300", "Kbps");
		assertEquals(2, ((GridView) list.getChildAt(1).findViewById(R.id.app_center)).getAdapter().getCount());
		// The request is matched as one exact string, query order included.
		assertTrue(ApiServer.requests("10001").contains("mine/devices_stat?type=1&v=3"));
		// hourly produce of all devices summed: 12+30+5+2 at hour index 22 is the largest
		BarGraphView g = (BarGraphView) a.findViewById(R.id.cgvDiggerHistory);
		// waitFor is needed because the produce answer arrives after the rows are drawn.
		waitFor(() -> graph(g, "maxValueY") == 49);
		assertEquals(22, graph(g, "maxIndex"));

		// a refresh that brings the rows in another order reuses each row only for its own kind
		Collections.reverse(a.mDevicesStat);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		// Reversing the data and notifying rebinds the existing row views; the first row must now
		// show the second-generation device with its own layout.
		waitFor(() -> text(list.getChildAt(0), R.id.name).equals("赚钱宝二代"));
		assertRow(list.getChildAt(1), "赚钱宝一代", "工作", "12", "Mbps");
		a.mDevicesStat.get(0).setmPlugInfo(null);// a plug-in device without a plug-in list shows the tips
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		idle();
		// The tips view appears for that row once the adapter rebinds it after the looper runs.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.app_center_tips).getVisibility());

		// a device row opens its page; result 100 from it opens the stored info page and closes
		PreferenceHelper.getInstance().setString(Const.BAO_INFO_URL, "http://1-api.mining.example/index.php?r=kcv3/zqbinfo");
		list.getChildAt(1).findViewById(R.id.device_url).performClick();
		// The device page is started for a result, and its URL carries the device id and the
		// URL-encoded user name.
		Intent page = shadowOf(a).getNextStartedActivityForResult().intent;
		assertTrue(page.getStringExtra("url_idx").contains("dv_id=hw-01&user_name=" + URLEncoder.encode("矿工一号", "UTF-8")));
		// Result code 100 makes the monitor start the stored info page and finish itself.
		shadowOf(a).receiveResult(page, 100, null);
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals("启用矿机", info.getStringExtra("title"));
		assertTrue(info.getStringExtra("url_idx").endsWith("r=kcv3/zqbinfo"));
		assertTrue(a.isFinishing());

		// A second monitor, for the other type, built from a fresh host.
		a = monitor(DeviceType.NORMAL);
		assertEquals("老式矿机监控", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		ListView normal = (ListView) a.findViewById(R.id.listview);
		assertRow(normal.getChildAt(0), "书房电脑", "工作", "512", "Kbps");
		assertRow(normal.getChildAt(1), "客厅路由", "断网", "0", "Kbps");
	}

	@Test
	public void anEmptyHourlyListIsEmptyAndPeaksAtTheFirstHour() {
		ProduceStatResp empty = GsonHelper.fromJson("{\"hourly_list\":[]}", ProduceStatResp.class);
		assertTrue(empty.isEmpty());
		// An empty hourly list parses without error; the response reports empty and its peak index
		// defaults to 0.
		assertEquals(0, empty.getMaxProduceIndex());
	}

	private static boolean tipShownAfterResume(ActivityController<DiggerHistoryActivity> c) throws Exception {
		View tip = c.get().findViewById(R.id.hwDiggerToastll);
		// INVISIBLE is a state no answer sets, so the wait below can tell when the first answer
		// after resume has chosen VISIBLE or GONE.
		tip.setVisibility(View.INVISIBLE);// each answer sets it shown or gone
		c.pause().resume();
		waitFor(() -> tip.getVisibility() != View.INVISIBLE);
		return tip.getVisibility() == View.VISIBLE;
	}

	private static void store(long sevenDay, long threeDay) {
		DetectionHWAbility h = new DetectionHWAbility();
		h.setSeven_day(sevenDay);
		h.setThree_day(threeDay);
		// Saved under 10001, the user id of miner01, which the screen reads back for the signed-in
		// user.
		DetectionHWAbility.saveObject("10001", h);
	}

	@Test
	public void abilityTipShowsWithinItsWindowAndNotAfterItWasClicked() throws Exception {
		login("miner01");
		ActivityController<DiggerHistoryActivity> c = Robolectric.buildActivity(DiggerHistoryActivity.class,
				new Intent().putExtra("type", DeviceType.ZHUAN_QIAN_BAO)).setup();
		View tip = c.get().findViewById(R.id.hwDiggerToastll);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("您有1台赚钱宝未在工作，点击查看原因",
				((TextView) c.get().findViewById(R.id.hwDiggerToasttv)).getText().toString());

		tip.performClick();
		assertEquals(1, DetectionHWAbility.getObject("10001").getThree_day());
		Intent page = shadowOf(c.get()).getNextStartedActivity();
		assertEquals("http://1-api.mining.example/index.php?r=kcv3/ability", page.getStringExtra("url_idx"));
		// After the click the tip stays hidden on the next resume.
		assertFalse(tipShownAfterResume(c));

		long now = System.currentTimeMillis();
		store(now - 8 * DAY, 1);// a new 7-day cycle shows it again
		assertTrue(tipShownAfterResume(c));
		// Within the current 7-day cycle the tip shows while three_day is under 3 days old: 2 days
		// back shows it, 3 days and a minute back hides it.
		store(now - 4 * DAY, now - 2 * DAY);
		assertTrue(tipShownAfterResume(c));
		store(now - 4 * DAY, now - 3 * DAY - 60000);// 3 days over
		assertFalse(tipShownAfterResume(c));
	}

	@Test
	public void deviceListSortsWorkingDevicesFirstAndSumsTheSpeed() throws Exception {
		login("miner01");
		DiggerHistoryActivity monitor = monitor(DeviceType.ZHUAN_QIAN_BAO);
		List<DeviceStatResp> devices = new ArrayList<DeviceStatResp>(monitor.mDevicesStat);
		Collections.reverse(devices);// 赚钱宝二代 (休眠) before 赚钱宝一代 (工作)
		DevicesStatActivity.startActivity(monitor, devices);
		ActivityController<DevicesStatActivity> c = Robolectric.buildActivity(DevicesStatActivity.class,
				shadowOf(monitor).getNextStartedActivity()).create();
		DevicesStatActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// getView with no recycled view builds the row directly; the activity is only created, so
		// no layout pass has run.
		View first = list.getAdapter().getView(0, null, list);
		assertRow(first, "赚钱宝一代", "工作", "12", "Mbps");
		// Rows on this screen have no plug-in area.
		assertNull(first.findViewById(R.id.app_center_ll));
		// (12288 + 300) / 1024
		assertEquals("12.3Mbps", text(a.getWindow().getDecorView(), R.id.totalSpeed) + text(a.getWindow().getDecorView(), R.id.ds_kbps));
		// Only the working device is counted; the sleeping one adds its speed but not to the
		// count.
		assertEquals("总速度 (共1台矿机工作中)", text(a.getWindow().getDecorView(), R.id.totalCount));

		// while visible it polls the old-style miners every 6 s
		c.start().resume().visible();
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.totalSpeed).equals("512"));
		assertEquals("Kbps", text(a.getWindow().getDecorView(), R.id.ds_kbps));
		// The list redraws through the looper, so it must run before the rows are read.
		idle();
		assertRow(list.getChildAt(0), "书房电脑", "工作", "512", "Kbps");
		assertRow(list.getChildAt(1), "客厅路由", "断网", "0", "Kbps");
	}

	@Test
	public void minerPageCarriesTheSessionAndObeysItsCommands() throws Exception {
		login("miner01");
		String url = "http://1-api.mining.example/index.php?r=kcv3/device&dv_id=hw-01";
		HWDiggerActivity a = Robolectric.buildActivity(HWDiggerActivity.class,
				new Intent().putExtra(HWDiggerActivity.URL, url)).setup().get();
		WebView web = (WebView) a.findViewById(R.id.url_wv);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The cookie is written for the digger domain as well, carrying both the user id and the
		// login name.
		String cookie = CookieManager.getInstance().getCookie("http://k.digger.example");
		assertTrue(cookie, cookie.contains("userid=10001") && cookie.contains("lgname=miner01"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://1-api.mining.example/index.php?r=kcv3/more");
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("r=kcv3/more"));
		// digger_num=0 sets result 100 and finishes, the code the monitor reacts to in the first
		// test.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "crystalcmd://digger_num=0");
		assertEquals(100, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
