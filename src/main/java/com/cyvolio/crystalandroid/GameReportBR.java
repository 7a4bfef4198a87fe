/*
 * Relays report calls through a global broadcast. Each static sender packs a function name and its
 * arguments into a Bundle, stores it under the "bundle" extra with action GAMECPP_REPORTACTION,
 * and sends it. onReceive unpacks the Bundle and calls the matching ReportUtil method. Sender and
 * receiver must agree on the "funcName" strings and the argument keys, and a name with no matching
 * branch is ignored.
 */
package com.cyvolio.crystalandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvolio.crystalandroid.report.ReportUtil;

/**
 * 将GameCpp的上报内容经过这转发再上报到服务器
 */
public class GameReportBR extends BroadcastReceiver {
	public static String GAMECPP_REPORTACTION = "GameCppReport";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(GAMECPP_REPORTACTION)) {
			Bundle bundle = intent.getBundleExtra("bundle");
			String funcName = bundle.getString("funcName");

			if (funcName.equals("reportEnterMineActivity")) {
				ReportUtil.reportEnterMineActivity(context);
			} else if (funcName.equals("reportMineActivity")) {
				// Bundle.getLong yields 0 for a missing key, so both times are 0 if the sender
				// left them out.
				long stayTime = bundle.getLong("stayTime");
				long delayTime = bundle.getLong("delayTime");
				ReportUtil.reportMineActivity(stayTime, delayTime);
			} else if (funcName.equals("reportActionActivity")) {
				int action = bundle.getInt("action");
				ReportUtil.reportUserBehavior(action);
			}

		}
	}

	/**
	 * Uses context.sendBroadcast, so the report reaches onReceive only where a receiver is
	 * registered for GAMECPP_REPORTACTION.
	 */
	public static void reportMineActivity(Context context, long stayTime,
			long delayTime) {
		Intent intent = new Intent();
		intent.setAction(GAMECPP_REPORTACTION);
		Bundle bundle = new Bundle();
		bundle.putString("funcName", "reportMineActivity");
		bundle.putLong("stayTime", stayTime);
		bundle.putLong("delayTime", delayTime);
		intent.putExtra("bundle", bundle);
		context.sendBroadcast(intent);
	}

	public static void reportEnterMineActivity(Context context) {
		if (context != null) {
			Intent intent = new Intent();
			intent.setAction(GAMECPP_REPORTACTION);
			Bundle bundle = new Bundle();
			bundle.putString("funcName", "reportEnterMineActivity");

			intent.putExtra("bundle", bundle);
			context.sendBroadcast(intent);
		}
	}

	public static void reportActionActivity(Context context, int action) {
		if (context != null) {
			Intent intent = new Intent();
			intent.setAction(GAMECPP_REPORTACTION);
			Bundle bundle = new Bundle();
			bundle.putString("funcName", "reportActionActivity");
			bundle.putInt("action", action);

			intent.putExtra("bundle", bundle);
			context.sendBroadcast(intent);
		}
	}
}
