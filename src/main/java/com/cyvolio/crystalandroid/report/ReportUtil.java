/*
 * Sends usage statistics two ways. reportUserBehavior and reportMineActivity go to the app's
 * server through AppRestClient, and the other methods log named MobclickAgent events against the
 * given context. Event names are fixed strings, so renaming a method keeps the recorded event,
 * while changing a string starts a new one.
 */
package com.cyvolio.crystalandroid.report;

import android.content.Context;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.bean.MineActivityResp;
import com.cyvolio.crystalandroid.bean.ReportStatResp;
import com.umeng.analytics.MobclickAgent;

/**
 * 统计上报：用户行为和游戏时长报给服务端，其余为友盟事件
 */
public class ReportUtil {

	/**
	 * actionId: one of ReportActionId
	 */
	public static void reportUserBehavior(int actionId) {
		// The anonymous callback overrides nothing, so the reply gets only ResponseCallback's own
		// default handling and the caller learns nothing of success or failure.
		AppRestClient.reportStat(actionId, new ResponseCallback<ReportStatResp>() {
		});
	}

	/**
	 * 游戏时长（秒）
	 */
	public static void reportMineActivity(long stayTime, long delayTime) {
		// stayTime and delayTime are passed through as given, with the reply handled the same way
		// as above.
		AppRestClient.reportMineActivity(stayTime, delayTime, new ResponseCallback<MineActivityResp>() {
		});
	}

	public static void reportEnterMineActivity(Context context) {
		MobclickAgent.onEvent(context, "enter_mine");
	}

	public static void reportLogin(Context context) {
		MobclickAgent.onEvent(context, "login");
	}

	public static void reportAssertio(Context context) {
		MobclickAgent.onEvent(context, "assetio");
	}

	public static void reportMyFragmentClickSysMsg(Context context) {
		MobclickAgent.onEvent(context, "my_click_sysmsg");
	}

	public static void reportMyFragmentClickSet(Context context) {
		MobclickAgent.onEvent(context, "my_click_setting");
	}

	public static void reportAccoutClickLogout(Context context) {
		MobclickAgent.onEvent(context, "account_click_logout");
	}

	public static void reportDigClickMachine(Context context) {
		MobclickAgent.onEvent(context, "dig_click_machine");
	}

	/**
	 * type: DeviceType, given as the event's label
	 */
	public static void reportDigClickMachine(Context context, int type) {
		// Uses the same event name as the one-argument overload and adds the type as the label,
		// e.g. type 3 is sent as label "3".
		MobclickAgent.onEvent(context, "dig_click_machine", String.valueOf(type));
	}

	public static void reportWithDrawClickHongbao(Context context) {
		MobclickAgent.onEvent(context, "withdraw_click_hongbao");
	}

	public static void reportWithDrawHongbaoSuccess(Context context) {
		MobclickAgent.onEvent(context, "withdraw_hongbao_success");
	}

	public static void reportWithDrawHongbaoFail(Context context) {
		MobclickAgent.onEvent(context, "withdraw_hongbao_fail");
	}
}
