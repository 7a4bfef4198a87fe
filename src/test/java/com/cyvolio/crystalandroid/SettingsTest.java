/*
 * Checks the settings screens. Switch states must survive reopening, the version row depends on
 * the configured release file, the system-message list is cached and then refreshed only from the
 * highest known id, and the about and feedback pages are covered. Every switch and message check
 * opens a fresh activity, so a passing assert proves the state was stored and not just held by a
 * view. UmengUpdateAgent's release file is static, so the one test that changes it restores the
 * default in a finally block.
 */
package com.cyvolio.crystalandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.crystalandroid.bean.Msg;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.view.SlipButton;
import com.cyvolio.redcrystalandroid.R;
import com.cyvolio.stub.api.ApiServer;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SettingsTest extends CrystalTestCase {

	/**
	 * Idles after setup so that work the screen posts while it is created has run before any
	 * assert.
	 */
	private static MySettingActivity settings() {
		MySettingActivity a = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		idle();
		return a;
	}

	/**
	 * SlipButton exposes its state through getSwitchState, not a checked property.
	 */
	private static boolean on(MySettingActivity a, int id) {
		return ((SlipButton) a.findViewById(id)).getSwitchState();
	}

	@Test
	public void switchesKeepTheirStateAndShakeShowsItsOwnSetting() {
		MySettingActivity a = settings();
		assertTrue(on(a, R.id.tgPushSwitch) && on(a, R.id.tgMusicSwitch) && on(a, R.id.tgSharkSwitch));
		assertTrue(PushAgent.getInstance(a).isEnabled());
		a.findViewById(R.id.tgPushSwitch).performClick();
		a.findViewById(R.id.tgSharkSwitch).performClick();
		assertFalse(PushAgent.getInstance(a).isEnabled());

		a = settings();
		assertFalse(on(a, R.id.tgPushSwitch));
		assertTrue(on(a, R.id.tgMusicSwitch));
		assertFalse(on(a, R.id.tgSharkSwitch));
		a.findViewById(R.id.tgMusicSwitch).performClick();
		a.findViewById(R.id.tgPushSwitch).performClick();

		a = settings();
		assertTrue(on(a, R.id.tgPushSwitch));
		assertTrue(PushAgent.getInstance(a).isEnabled());
		assertFalse(on(a, R.id.tgMusicSwitch));
		assertFalse(on(a, R.id.tgSharkSwitch));
	}

	@Test
	public void versionRowWithNewerReleaseShowsDialogAndIgnoreResetsRow() {
		// Points the update check at a release file with a newer version. The finally block
		// restores the default file, which the other tests rely on.
		UmengUpdateAgent.setReleaseFile("src/test/resources/update-newer.json");
		try {
			MySettingActivity a = settings();
			TextView tv = (TextView) a.findViewById(R.id.tvSettingVersion);
			assertEquals("发现新版本", tv.getText().toString());
			assertEquals(View.VISIBLE, a.findViewById(R.id.ivSettingVersion).getVisibility());
			a.findViewById(R.id.rl_setting_version).performClick();
			idle();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			// The test treats the neutral button as ignore. Afterwards the row reads as up to date
			// and the marker becomes INVISIBLE, which keeps its layout space.
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			idle();
			assertEquals("已是最新版本 V2.0.0", tv.getText().toString());
			assertEquals(View.INVISIBLE, a.findViewById(R.id.ivSettingVersion).getVisibility());
		} finally {
			UmengUpdateAgent.setReleaseFile("stubs/update.json");
		}
	}

	@Test
	public void versionRowWithoutNewerReleaseShowsNewestToast() {
		MySettingActivity a = settings();
		a.findViewById(R.id.rl_setting_version).performClick();
		idle();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		// The default release file has no newer version, so the row shows a toast and no dialog
		// appears.
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void messagesListServerMessagesNewestFirstAndSecondOpenAsksOnlyNewer() throws Exception {
		login("miner01");
		SettingSystemMsgActivity a = Robolectric.buildActivity(SettingSystemMsgActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lvMsg);
		// Messages load asynchronously, so the test waits for all three before checking their
		// order and the stored maximum id.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("提现说明", ((Msg) lv.getAdapter().getItem(0)).getTitle());
		assertEquals(3, PreferenceHelper.getInstance().getLong(Const.MAX_SYS_MSG_ID, 0));

		a = Robolectric.buildActivity(SettingSystemMsgActivity.class).setup().get();
		ListView lv2 = (ListView) a.findViewById(R.id.lvMsg);
		// The reopened screen shows the three cached messages at once, before its own request
		// answers.
		assertEquals(3, lv2.getAdapter().getCount());
		// Waits until miner01's log holds a second sys/msg request, the one made by the reopened
		// screen.
		waitFor(() -> ApiServer.requests("10001").stream().filter(r -> r.startsWith("sys/msg")).count() == 2);
		List<String> reqs = ApiServer.requests("10001");
		// The last request must carry id=3& and ask only for messages above the stored maximum.
		// The trailing & keeps a value such as 30 from matching. The first argument prints the
		// request when the check fails.
		assertTrue(reqs.get(reqs.size() - 1), reqs.get(reqs.size() - 1).contains("id=3&"));
	}

	@Test
	public void aboutShowsVersionAndFeedbackOpensPageWithUserCookie() throws Exception {
		// The about screen needs no sign-in, so it is opened before login.
		SettingAboutActivity a = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
		assertEquals("版本 2.0.0", ((TextView) a.findViewById(R.id.tvAboutVersion)).getText().toString());

		login("miner01");
		SettingFeedbackActivity f = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
		String url = shadowOf((WebView) f.findViewById(R.id.wvFeedback)).getLastLoadedUrl();
		assertEquals("http://1-api.mining.example/index.php?r=kcv3/feedback", url);
		// The cookie set for the feedback URL must carry miner01's user id.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("userid=10001"));
	}
}
