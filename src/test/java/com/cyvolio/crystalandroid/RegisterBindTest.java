/*
 * Drives the registration and phone-binding screens under Robolectric by typing into views,
 * clicking buttons and waiting for the asynchronous answers on the main looper. The registration
 * tests request an SMS code and then read it back with XLRegisterUtil.sentCode, so they never
 * guess a code. The binding tests read codes from ApiServer.lastCode and lastPicCode instead. Each
 * test uses its own phone number, because codes are looked up by phone and a code left over from
 * another test would satisfy a wait too early. Only tests that open the register screen store its
 * controller, so that the After hook can destroy it.
 */
package com.cyvolio.crystalandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.common.register.XLRegisterUtil;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;
import com.cyvolio.stub.api.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class RegisterBindTest extends CrystalTestCase {

	/**
	 * Null unless the running test built a RegisterActivity, so closeRegister only destroys a
	 * screen that exists.
	 */
	private ActivityController<RegisterActivity> register;

	/** The register stand-in keeps its listeners across tests: the screen must let go of its one. */
	@After
	public void closeRegister() {
		if (register != null) {
			register.destroy();
		}
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the listener even on a disabled view, so this assert is the only thing
	 * that makes a click on a disabled button, such as one still counting down, fail the test.
	 */
	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Converts any TextView's text to a plain String, dropping spans.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets the one-minute countdown of the code button run out. */
	private static void countdown() {
		// Advances 61 seconds of virtual time, one past the minute, so the final tick and the
		// re-enabling of the button have both run before the next click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
	}

	/** Opens the register screen, asks for a code for the phone and types a password. */
	private RegisterActivity registerWithCode(String phone) throws Exception {
		// The controller goes into the register field before anything else runs, so closeRegister
		// can destroy the screen even when a later step fails.
		RegisterActivity reg = (register = Robolectric.buildActivity(RegisterActivity.class)).setup().get();
		type(reg, R.id.account_et, phone);
		click(reg, R.id.verification_btn);
		// The code request answers asynchronously, so the test waits until a code is recorded for
		// this phone rather than sleeping.
		waitFor(() -> XLRegisterUtil.sentCode(phone) != null);
		type(reg, R.id.password_et, "abc123");
		return reg;
	}

	@Test
	public void registerWithSmsCodeLogsInAndOffersThePhoneAsAccount() throws Exception {
		String phone = "13905200001";
		RegisterActivity reg = registerWithCode(phone);
		// Types back exactly the code that was sent, which is what lets registration succeed.
		type(reg, R.id.verification_et, XLRegisterUtil.sentCode(phone));
		click(reg, R.id.register_btn);
		// Registration answers asynchronously, so the test waits for a started activity before
		// taking it with next.
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		BindPhoneAsAccount bind = next(reg, BindPhoneAsAccount.class);
		assertTrue(XLUserUtil.getInstance().userIsOnline());
		// A successful registration both signs the user in and stores the phone as USER_ACCOUNT.
		assertEquals(phone, PreferenceHelper.getInstance().getString(Const.USER_ACCOUNT, ""));
		Spanned tip = (Spanned) ((TextView) bind.findViewById(R.id.phone_bind_tv)).getText();
		// at locates the phone inside the tip. Every foreground span over that range must be
		// opaque red in ARGB.
		int at = tip.toString().indexOf(phone);
		for (ForegroundColorSpan s : tip.getSpans(at, at + phone.length(), ForegroundColorSpan.class)) {
			assertEquals(0xffff0000, s.getForegroundColor());
		}
	}

	@Test
	public void wrongSmsCodeShowsTheCodeTipAndRegistersNobody() throws Exception {
		String phone = "13905200002";
		RegisterActivity reg = registerWithCode(phone);
		assertFalse(shown(reg, R.id.verification_tips));
		// Picks a six-digit code that cannot match the sent one: 000000, or 111111 when the sent
		// code happens to be 000000.
		type(reg, R.id.verification_et, "000000".equals(XLRegisterUtil.sentCode(phone)) ? "111111" : "000000");
		click(reg, R.id.register_btn);
		// A wrong code shows the tip, leaves the button enabled for another try, starts no screen
		// and creates no account.
		waitFor(() -> shown(reg, R.id.verification_tips));
		assertTrue(reg.findViewById(R.id.register_btn).isEnabled());
		assertNull(shadowOf(reg).peekNextStartedActivity());
		assertFalse(XLUserUtil.getInstance().hasAccount(phone));
	}

	@Test
	public void registeredPhoneShowsTheAccountTipAndGetsNoCode() throws Exception {
		// The number is the phone the sign-in tests expect for miner01. Because it already belongs
		// to an account, the code request is refused with the account tip and no code is recorded.
		RegisterActivity reg = (register = Robolectric.buildActivity(RegisterActivity.class)).setup().get();
		type(reg, R.id.account_et, "13800138001");
		click(reg, R.id.verification_btn);
		waitFor(() -> shown(reg, R.id.account_tips));
		assertNull(XLRegisterUtil.sentCode("13800138001"));
	}

	@Test
	public void thirdCodeForAPhoneNeedsThePictureCode() throws Exception {
		// The first two code requests for a phone go straight through. The third only reveals the
		// picture row and leaves the code unchanged. After the picture's code is typed, the next
		// request sends a new code and hides the row.
		String phone = "13905200006";
		RegisterActivity reg = registerWithCode(phone);
		String first = XLRegisterUtil.sentCode(phone);
		countdown();
		click(reg, R.id.verification_btn);
		// first is kept so that the wait can tell when a new code has replaced it.
		waitFor(() -> !first.equals(XLRegisterUtil.sentCode(phone)));
		String second = XLRegisterUtil.sentCode(phone);
		countdown();
		click(reg, R.id.verification_btn);
		// The wait covers both the row's visibility and the image being set, so the test cannot
		// read pictureCode before a picture is present.
		waitFor(() -> shown(reg, R.id.ll_verify) && ((ImageView) reg.findViewById(R.id.iv_login_verify_image)).getDrawable() != null);
		assertEquals(second, XLRegisterUtil.sentCode(phone));
		type(reg, R.id.et_login_verify_code, XLRegisterUtil.pictureCode());
		countdown();
		click(reg, R.id.verification_btn);
		waitFor(() -> !second.equals(XLRegisterUtil.sentCode(phone)));
		// Lets the posted UI updates run, so the picture row's hiding has happened before it is
		// checked.
		idle();
		assertFalse(shown(reg, R.id.ll_verify));
	}

	/** Waits until the picture view shows a picture other than the given one. */
	private static Drawable newPicture(BindPhoneActivity a, Drawable old) throws Exception {
		// The identity check against old detects a newly set Drawable; passing null accepts the
		// first picture. The resource-id check skips the load-failure placeholder, so only a
		// fetched picture counts.
		ImageView iv = (ImageView) a.findViewById(R.id.iv_verify_image);
		waitFor(() -> iv.getDrawable() != old && iv.getDrawable() instanceof BitmapDrawable
				&& shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.ic_pic_verify_loadingfail);
		return iv.getDrawable();
	}

	/** Signs in miner02, goes from "bind as account" to another phone and asks for an SMS code with the picture's code. */
	private static BindPhoneActivity bindWithSms(String phone) throws Exception {
		login("miner02");
		// The bind-as-account screen offers this extra phone. The helper declines it with
		// change_phone_btn and binds the given phone instead.
		Intent i = new Intent().putExtra(Const.USER_PHONE, "13905200009");
		BindPhoneAsAccount asAccount = Robolectric.buildActivity(BindPhoneAsAccount.class, i).setup().get();
		click(asAccount, R.id.change_phone_btn);
		BindPhoneActivity bind = next(asAccount, BindPhoneActivity.class);
		// Waits for the first picture, so that lastPicCode belongs to the picture on screen.
		newPicture(bind, null);
		type(bind, R.id.account_et, phone);
		type(bind, R.id.pic_verification_et, ApiServer.lastPicCode());
		click(bind, R.id.verification_btn);
		// Returns without waiting; each caller waits for the outcome it expects.
		return bind;
	}

	/** Types the code the server sent last, binds and returns the result screen. */
	private static BindResultActivity bindWithLastCode(BindPhoneActivity bind, String phone) throws Exception {
		// lastCode gives the code last issued for the phone, whether it was sent by SMS or by
		// voice.
		type(bind, R.id.verification_et, ApiServer.lastCode(phone));
		click(bind, R.id.ok_bind);
		waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
		BindResultActivity result = next(bind, BindResultActivity.class);
		assertEquals(phone, text(result, R.id.phone_tv));
		return result;
	}

	@Test
	public void voiceCodeOffersItselfAfterTheCountdownAndBinds() throws Exception {
		String phone = "13905200007";
		BindPhoneActivity bind = bindWithSms(phone);
		// The countdown suffix on the button shows that the SMS request succeeded and the
		// countdown started.
		waitFor(() -> text(bind, R.id.verification_btn).endsWith("秒后重试"));
		assertFalse(shown(bind, R.id.no_receive_verification));
		countdown();
		TextView link = (TextView) bind.findViewById(R.id.no_receive_verification);
		// isShown also requires every ancestor to be visible, unlike the plain visibility check
		// used by shown.
		assertTrue(link.isShown());
		Spanned s = (Spanned) link.getText();
		// The span's text is checked before it is clicked, so a reordering of the spans fails here
		// instead of sending some other request.
		ClickableSpan voice = s.getSpans(0, s.length(), ClickableSpan.class)[0];
		assertEquals("语音验证码", s.subSequence(s.getSpanStart(voice), s.getSpanEnd(voice)).toString());
		voice.onClick(link);
		waitFor(() -> shown(bind, R.id.no_receive_verification_call));
		// The request log is looked up by the signed-in user's id. The voice request is the
		// applyCode call that carries type=1 for this phone.
		assertTrue(ApiServer.requests("10002").contains("sys/applyCode?check=1&phone=" + phone + "&type=1"));
		BindResultActivity result = bindWithLastCode(bind, phone);
		assertEquals("miner02", text(result, R.id.account_tv));
		// USER_MID is stored only once binding has succeeded.
		assertNotEquals("", PreferenceHelper.getInstance().getString(Const.USER_MID, ""));
	}

	@Test
	public void wrongPictureCodeFetchesANewPictureWhoseCodeWorks() throws Exception {
		String phone = "13905200004";
		login("miner02");
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		Drawable first = newPicture(bind, null);
		type(bind, R.id.account_et, phone);
		// Same trick as the SMS test, with four digits: the typed picture code can never be the
		// right one.
		type(bind, R.id.pic_verification_et, "0000".equals(ApiServer.lastPicCode()) ? "1111" : "0000");
		click(bind, R.id.verification_btn);
		// A picture other than first proves that the wrong code triggered a refetch. The dialog
		// and the missing SMS code are checked after it.
		newPicture(bind, first);
		assertNotNull(ShadowDialog.getLatestDialog());
		assertNull(ApiServer.lastCode(phone));
		type(bind, R.id.pic_verification_et, ApiServer.lastPicCode());
		// Clicks with performClick directly, so the button's enabled state is not asserted for
		// this second request.
		bind.findViewById(R.id.verification_btn).performClick();
		waitFor(() -> ApiServer.lastCode(phone) != null);
	}

	@Test
	public void phoneBoundToAnotherAccountShowsTheBoundTip() throws Exception {
		BindPhoneActivity bind = bindWithSms("13800138001");
		waitFor(() -> shown(bind, R.id.account_tips));
		assertEquals("您输入的手机号已被绑定", text(bind, R.id.account_tips_tv));
		// A phone bound elsewhere gets only the tip; no code is issued for it.
		assertNull(ApiServer.lastCode("13800138001"));
	}

	@Test
	public void bindTheAccountsPhoneReachesTheResultWhoseButtonOpensMain() throws Exception {
		login("miner02");
		String phone = "13905200005";
		Intent i = new Intent().putExtra(Const.USER_PHONE, phone);
		BindPhoneAsAccount bind = Robolectric.buildActivity(BindPhoneAsAccount.class, i).setup().get();
		// ok_phone_btn binds the phone that came in the intent extra rather than asking for
		// another.
		click(bind, R.id.ok_phone_btn);
		waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
		BindResultActivity result = next(bind, BindResultActivity.class);
		assertEquals(phone, text(result, R.id.phone_tv));
		// type=2 marks this path. The check only covers the request text up to vcode=, whatever
		// follows it.
		assertTrue(ApiServer.requests("10002").contains("usr/bindPhone?phone=" + phone + "&type=2&vcode="));
		// Back is swallowed on the result screen and the activity does not finish, so goto_btn is
		// the only way on.
		result.onBackPressed();
		assertFalse(result.isFinishing());
		click(result, R.id.goto_btn);
		assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backFromBindAsAccountLogsOutToLogin() throws Exception {
		login("miner02");
		Intent i = new Intent().putExtra(Const.USER_PHONE, "13905200008");
		BindPhoneAsAccount bind = Robolectric.buildActivity(BindPhoneAsAccount.class, i).setup().get();
		// Uses the header's left button, which signs the user out and hands over to LoginActivity.
		bind.findViewById(R.id.ll_setting_header_left).performClick();
		// XLUserUtil.userLogout answers through a main-looper post, so idling is needed before the
		// online check can see the cleared user.
		idle();
		assertFalse(XLUserUtil.getInstance().userIsOnline());
		assertTrue(bind.isFinishing());
		next(bind, LoginActivity.class);
	}
}
