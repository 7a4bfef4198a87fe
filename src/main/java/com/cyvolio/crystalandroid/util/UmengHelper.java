/*
 * Gives MobclickAgent the current user's numeric id, as a string, as the signed-in profile; a
 * current user must exist.
 */
package com.cyvolio.crystalandroid.util;

import android.content.Context;

import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.umeng.analytics.MobclickAgent;

/*
 * 登录成功后把用户账号交给友盟统计
 */
public class UmengHelper {

	public static void setUmeng(Context context) {
		int userId = XLUserUtil.getInstance().getCurrentUser().getIntValue(XLUserInfo.USERINFOKEY.UserID);
		MobclickAgent.onProfileSignIn(String.valueOf(userId));
	}
}
