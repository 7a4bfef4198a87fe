/*
 * Keeps the login state in PreferenceHelper, whose init must already have run. storeLoginInfo
 * copies the current user's id, session, display name and account out of XLUserUtil. logout signs
 * the user out there, clears the stored id and session, and then calls
 * AppRestClient.resetLoginInfo.
 */
package com.cyvolio.crystalandroid.util;

import android.text.TextUtils;

import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.constant.Const;

/*
 * 登录态的保存与退出
 */
public class LoginHelper {
	private static LoginHelper mInstance;

	private LoginHelper() {
	}

	public static LoginHelper getInstance() {
		if (mInstance == null) {
			mInstance = new LoginHelper();
		}
		return mInstance;
	}

	/** 保存当前登录用户的 id、session、昵称和账号 */
	public void storeLoginInfo() {
		XLUserInfo info = XLUserUtil.getInstance().getCurrentUser();
		PreferenceHelper pref = PreferenceHelper.getInstance();
		String userName = info.getStringValue(XLUserInfo.USERINFOKEY.UserName);
		String nickName = info.getStringValue(XLUserInfo.USERINFOKEY.NickName);
		pref.setString(Const.USER_ID, String.valueOf(info.getIntValue(XLUserInfo.USERINFOKEY.UserID)));
		pref.setString(Const.USER_SESSION_ID, info.getStringValue(XLUserInfo.USERINFOKEY.SessionID));
		// An empty nickname falls back to the user name.
		pref.setString(Const.NICK_NAME, TextUtils.isEmpty(nickName) ? userName : nickName);
		// An empty user name leaves the stored account as it was instead of blanking it.
		if (!TextUtils.isEmpty(userName)) {
			pref.setString(Const.USER_ACCOUNT, userName);
		}
	}

	/** 注销，清除保存的 id 和 session */
	public void logout(int from) {
		XLUserUtil.getInstance().userLogout(null, from);
		// Only id and session are cleared; nickname and account stay stored.
		PreferenceHelper.getInstance().setString(Const.USER_ID, null);
		PreferenceHelper.getInstance().setString(Const.USER_SESSION_ID, null);
		AppRestClient.resetLoginInfo();
	}
}
