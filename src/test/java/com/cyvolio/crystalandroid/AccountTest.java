/*
 * Robolectric tests of the account screen, logout and the three-step phone change, run against
 * seeded users on ApiServer. Each test logs in with login, drives screens with clicks and typed
 * text, follows started screens with next and waits for server replies with waitFor. The server's
 * privilege reply stores OLD as the user's phone, and the tests use that as the sign that account
 * data has arrived.
 */
package com.cyvolio.crystalandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;
import com.cyvolio.stub.api.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends CrystalTestCase {
	/**
	 * OLD is the phone number the server holds for miner01; NEW is the number the change test
	 * moves it to.
	 */
	private static final String OLD = "13800138001", NEW = "13900139000";
	private final PreferenceHelper pref = PreferenceHelper.getInstance();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		// The field is focused before its text is set, as it would be when a user types.
		EditText et = (EditText) a.findViewById(id);
		et.requestFocus();
		et.setText(s);
	}

	private static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick runs the listener even on a disabled view, so this assertion limits tests
		// to what a user could actually press.
		assertTrue(v.isEnabled());
		v.performClick();
	}

	/** Opens the account screen and waits until r=usr/privilege has stored the server's values. */
	private ActivityController<MyAccountActivity> account() throws Exception {
		ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class).setup();
		waitFor(() -> OLD.equals(pref.getString(Const.USER_PHONE, "")));
		return c;
	}

	@Test
	public void accountShowsStoredValuesThenThoseRefreshedByPrivilege() throws Exception {
		// Values stored before the screen opens are shown at once, before the server answers; the
		// name and account come from the login.
		login("miner01");
		pref.setString(Const.USER_PHONE, "13700137000");
		pref.setString(Const.USER_MID, "500000");
		ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class).setup();
		MyAccountActivity a = c.get();
		assertEquals("13700137000", text(a, R.id.tvPhone));
		assertEquals("500000", text(a, R.id.tvMid));
		assertEquals("矿工一号", text(a, R.id.tvMyName));
		assertEquals("miner01", text(a, R.id.tvXlAccount));

		// The screen is paused and resumed so it shows the values the server stored while it was
		// open; 600001 is the member id from that reply.
		waitFor(() -> OLD.equals(pref.getString(Const.USER_PHONE, "")));
		assertEquals(1, pref.getInt(Const.USER_CHECK_PHONE, 0));
		c.pause().resume();
		assertEquals(OLD, text(a, R.id.tvPhone));
		assertEquals("600001", text(a, R.id.tvMid));
	}

	@Test
	public void logoutAsksThenClearsSessionRemovesTokenAndEndsOnLogin() throws Exception {
		login("miner01");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting a notification lets the test check that logout cancels all of the app's
		// notifications.
		nm.notify(1, new Notification());
		MyAccountActivity a = account().get();
		// ChangePhoneActivity is opened so the test can check that logout also finishes screens
		// above the account screen.
		a.findViewById(R.id.rl_phone).performClick();
		ChangePhoneActivity change = next(a, ChangePhoneActivity.class);

		a.findViewById(R.id.ll_settting_exit).performClick();
		// The left button cancels: the dialog closes, the user stays online and the screen stays
		// open.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogLeft).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(XLUserUtil.getInstance().userIsOnline());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.ll_settting_exit).performClick();
		assertEquals("是否退出当前帐号？", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogRight).performClick();
		// idle lets the work posted by the confirm click run before the checks that follow.
		idle();
		assertTrue(a.isFinishing());
		assertTrue(change.isFinishing());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertFalse(XLUserUtil.getInstance().userIsOnline());
		assertNull(pref.getString(Const.USER_ID, null));
		assertNull(pref.getString(Const.USER_SESSION_ID, null));
		next(a, LoginActivity.class);
		// Token removal reaches the server asynchronously, so the test waits for the request for
		// userid 10001.
		waitFor(() -> ApiServer.requests("10001").contains("usr/removeToken?userid=10001&v=1"));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void changePhoneInThreeStepsStoresAndShowsTheNewPhone() throws Exception {
		login("miner01");
		ActivityController<MyAccountActivity> c = account();
		MyAccountActivity a = c.get();
		a.findViewById(R.id.rl_phone).performClick();
		ChangePhoneActivity change = next(a, ChangePhoneActivity.class);
		assertEquals("当前手机号： " + OLD, text(change, R.id.phone_tv));

		// Step one checks a code sent to the old phone and step two a code sent to the new one;
		// lastCode reads the code the server issued for a number.
		click(change, R.id.goto_btn);
		ChangePhone1Activity one = next(change, ChangePhone1Activity.class);
		assertEquals("当前绑定手机号：" + OLD, text(one, R.id.bind_phone_tv));
		click(one, R.id.verification_btn);
		waitFor(() -> ApiServer.lastCode(OLD) != null);
		type(one, R.id.verification_et, ApiServer.lastCode(OLD));
		click(one, R.id.ok_bind);
		waitFor(() -> shadowOf(one).peekNextStartedActivity() != null);
		ChangePhone2Activity two = next(one, ChangePhone2Activity.class);

		type(two, R.id.account_et, NEW);
		click(two, R.id.verification_btn);
		waitFor(() -> ApiServer.lastCode(NEW) != null);
		type(two, R.id.verification_et, ApiServer.lastCode(NEW));
		click(two, R.id.ok_bind);
		waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
		ChangePhoneResultActivity result = next(two, ChangePhoneResultActivity.class);
		assertEquals("当前绑定手机号为  " + NEW, text(result, R.id.phone_tips));
		assertEquals(NEW, pref.getString(Const.USER_PHONE, ""));

		// Going back on the result screen finishes the whole change flow but keeps the account
		// screen open.
		result.findViewById(R.id.ll_setting_header_left).performClick();
		assertTrue(change.isFinishing() && one.isFinishing() && two.isFinishing() && result.isFinishing());
		assertFalse(a.isFinishing());
		// Clearing the stored phone and resuming makes the screen fetch it again, which shows the
		// server now holds NEW.
		pref.setString(Const.USER_PHONE, "");
		c.pause().resume();
		waitFor(() -> NEW.equals(pref.getString(Const.USER_PHONE, "")));
	}

	@Test
	public void changeIsRefusedWhenPrivilegeSaysThePhoneCannotChange() throws Exception {
		login("miner02");
		// The flag is preset to 1 so the wait below ends only once the server's reply sets it to
		// 0.
		pref.setInt(Const.USER_CHECK_PHONE, 1);
		MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		waitFor(() -> pref.getInt(Const.USER_CHECK_PHONE, 1) == 0);
		a.findViewById(R.id.rl_phone).performClick();
		ChangePhoneActivity change = next(a, ChangePhoneActivity.class);
		assertFalse(change.findViewById(R.id.goto_btn).isEnabled());
		assertEquals("该手机号距离上次绑定不足三个月，不能解绑", text(change, R.id.tips_tv));
	}

	@Test
	public void wrongOldCodeShowsTheServersText() throws Exception {
		login("miner01");
		pref.setString(Const.USER_PHONE, OLD);
		ChangePhone1Activity one = Robolectric.buildActivity(ChangePhone1Activity.class).setup().get();
		click(one, R.id.verification_btn);
		waitFor(() -> ApiServer.lastCode(OLD) != null);
		// Prefixing 1 gives a code that cannot match, and the tip text is cleared so the assertion
		// sees only text set by the reply.
		type(one, R.id.verification_et, "1" + ApiServer.lastCode(OLD));
		((TextView) one.findViewById(R.id.account_tips_tv)).setText("");
		click(one, R.id.ok_bind);
		waitFor(() -> one.findViewById(R.id.account_tips).getVisibility() == View.VISIBLE);
		assertEquals("验证码错误", text(one, R.id.account_tips_tv));
		assertNull(shadowOf(one).getNextStartedActivity());
	}

	@Test
	public void theSamePhoneAsNowIsRefusedWithoutACode() throws Exception {
		login("miner01");
		pref.setString(Const.USER_PHONE, OLD);
		ChangePhone2Activity two = Robolectric.buildActivity(ChangePhone2Activity.class).setup().get();
		type(two, R.id.account_et, OLD);
		click(two, R.id.verification_btn);
		assertEquals(View.VISIBLE, two.findViewById(R.id.account_tips).getVisibility());
		assertEquals("该手机号与当前绑定手机号相同", text(two, R.id.account_tips_tv));
		assertTrue(two.findViewById(R.id.verification_btn).isEnabled());
		// Twenty passes give any request time to be answered, so the null below shows that no code
		// was ever requested.
		for (int i = 0; i < 20; i++) {
			pass();
		}
		assertNull(ApiServer.lastCode(OLD));
	}
}
