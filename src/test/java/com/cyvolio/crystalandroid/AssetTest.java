/*
 * Robolectric tests of the asset screen and cash withdrawal: the balances shown, the amount
 * checks, the red packet screen and sharing it to WeChat. asset logs in and waits until the
 * withdraw button is enabled, which the tests take as the sign that the balance has loaded. getPkg
 * opens the withdrawal form and waits for its server reply.
 */
package com.cyvolio.crystalandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.redcrystalandroid.R;
import com.cyvolio.stub.api.ApiServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AssetTest extends CrystalTestCase {
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The asset screen of a seeded user (miner01: 5600 red crystals, 56 yuan, WeChat bound), loaded. */
	private static ActivityController<MyAssetActivity> asset(String account) throws Exception {
		login(account);
		ActivityController<MyAssetActivity> c = Robolectric.buildActivity(MyAssetActivity.class).setup();
		waitFor(() -> c.get().findViewById(R.id.getpkg).isEnabled());
		return c;
	}

	private static GetPkgActivity getPkg(MyAssetActivity asset) throws Exception {
		asset.findViewById(R.id.getpkg).performClick();
		GetPkgActivity pkg = next(asset, GetPkgActivity.class);
		// drawcashInfo answered: one of the tip rows shows
		waitFor(() -> pkg.findViewById(R.id.ll_cash_time_tips).isShown() || pkg.findViewById(R.id.ll_unbind_wechat_tips).isShown());
		return pkg;
	}

	@Test
	public void assetScreenShowsServerBalanceAndOpensExchange() throws Exception {
		MyAssetActivity a = asset("miner01").get();
		assertEquals("5600", text(a, R.id.tvCrystalCanUse));
		assertEquals("可提现56.00元", text(a, R.id.tvWechatPkg));
		assertEquals("一元夺宝", text(a, R.id.exchange_name));
		a.findViewById(R.id.change).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawShowsPacketLowersBalanceAndShares() throws Exception {
		ActivityController<MyAssetActivity> c = asset("miner01");
		GetPkgActivity pkg = getPkg(c.get());
		assertEquals("每天可提现一次", text(pkg, R.id.tv_cash_time_tips));
		// The asset screen is stopped as if covered, then restarted later so it loads its balance
		// again.
		c.pause().stop();
		((EditText) pkg.findViewById(R.id.etAmountMoney)).setText("12.345");
		// The field keeps at most two decimals, so 12.345 shows as 12.34.
		assertEquals("12.34", text(pkg, R.id.etAmountMoney));
		pkg.findViewById(R.id.ll_getpkg).performClick();
		waitFor(pkg::isFinishing);
		WechatPackageActivity packet = next(pkg, WechatPackageActivity.class);
		assertEquals("￥12.34", text(packet, R.id.tv_money_number));

		c.restart().start().resume();
		// 5600 minus 4366 is 1234 crystals for 12.34 yuan, the same 100-to-1 rate as 5600 crystals
		// shown as 56.00 yuan.
		waitFor(() -> text(c.get(), R.id.tvCrystalCanUse).equals("4366"));
		GetPkgActivity again = getPkg(c.get());
		// On a second visit the same day, the tip changes and the withdraw button is disabled.
		assertEquals("今天已经提现过了，明天再来吧", text(again, R.id.tv_cash_time_tips));
		assertFalse(again.findViewById(R.id.ll_getpkg).isEnabled());

		packet.findViewById(R.id.ll_confirm).performClick();
		ShareAssertActivity share = next(packet, ShareAssertActivity.class);
		assertEquals("恭喜获得12.34元微信红包", text(share, R.id.show_share_tv));
		ImageView img = (ImageView) share.findViewById(R.id.share_content_im);
		// The test expects an image share, and ShareHelper sends an image only when it has a
		// bitmap, so the picture must load first.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		share.findViewById(R.id.share_to_friend).performClick();
		SendMessageToWX.Req req = WXAPIFactory.lastShare();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.mediaObject instanceof WXImageObject);
		share.findViewById(R.id.share_to_circle).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastShare().scene);
	}

	@Test
	public void unboundUserWithLittleCrystalSeesZeroAndCannotDraw() throws Exception {
		MyAssetActivity a = asset("miner02").get();
		assertEquals("80", text(a, R.id.tvCrystalCanUse));
		assertEquals("可提现0元,努力挖水晶吧~", text(a, R.id.tvWechatPkg));
		GetPkgActivity pkg = getPkg(a);
		assertEquals("尚未绑定微信号", text(pkg, R.id.tv_confirm_draw_cash));
		assertFalse(pkg.findViewById(R.id.ll_getpkg).isEnabled());
		assertTrue(pkg.findViewById(R.id.no_bind_wechat).isShown());
	}

	@Test
	public void amountOutOfRangeOrAboveBalanceShowsItsDialogAndSendsNothing() throws Exception {
		GetPkgActivity pkg = getPkg(asset("miner01").get());
		// 0.5 is under the 1 yuan minimum, and 56.01 is one fen over miner01's 56.00.
		String[][] cases = { { "0.5", "输入金额不低于1元，不高于200元" }, { "56.01", "输入超出可提现金额，请重新输入" } };
		for (String[] k : cases) {
			((EditText) pkg.findViewById(R.id.etAmountMoney)).setText(k[0]);
			pkg.findViewById(R.id.ll_getpkg).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(k[1], ((TextView) d.findViewById(R.id.tvDialogContent)).getText().toString());
			// Each rejected amount also clears the input field.
			assertEquals("", text(pkg, R.id.etAmountMoney));
			d.dismiss();
		}
		pass();
		assertFalse(pkg.isFinishing());
		// No drawpkg request may have been sent for either amount.
		for (String r : ApiServer.requests("10001")) {
			assertFalse(r, r.startsWith("usr/drawpkg"));
		}
	}
}
