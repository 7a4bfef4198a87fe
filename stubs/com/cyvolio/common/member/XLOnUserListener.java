/* Stand-in for the sign-in service's listener (not served). */
// The stand-in calls onUserLogin, onUserSessionidLogin and onUserLogout.
package com.cyvolio.common.member;

import java.util.List;

public interface XLOnUserListener {
	boolean onUserLogin(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie);

	boolean onUserLogout(int errorCode, XLUserInfo userInfo, Object userdata, int taskCookie);

	boolean onUserActivated(int errorCode, XLUserInfo userInfo, Object userdata, String vasid, int vasType);

	boolean onUserPreVerifyedCode(int errorCode, Object userdata, String vasid, int vasType);

	boolean onUserVerifyedCode(int errorCode, Object userdata, String vasid, int vasType);

	boolean onUserVerifyCodeUpdated(int errorCode, String verifyKey, int verifyCodeLen, byte[] verifyCodeBuffer,
			Object userdata, int vasType);

	boolean onUserTokenLogin(int errorCode, XLUserInfo userInfo, Object userdata, String vasid, int vasType);

	boolean onUserSessionidLogin(int errorCode, String sessionid, XLUserInfo userInfo, Object userdata, int taskCookie);

	boolean onUserThirdLogin(int errorCode, XLUserInfo userInfo, int thirdPartyType, Object userdata, String vasid,
			int vasType);

	boolean onUserPing(int errorCode, Object userdata, String vasid, int vasType);

	boolean onUserInfoCatched(int errorCode, List<XLUserInfo.USERINFOKEY> keysets, XLUserInfo userInfo, Object userdata,
			int vasType);

	boolean onHighSpeedCatched(int errorCode, XLUserInfo userinfo, XLHspeedCapacity hspeedCapacity, Object userdata,
			int vasType);

	boolean onLixianCatched(int errorCode, XLUserInfo userinfo, XLLixianCapacity lxCapacity, Object userdata,
			int vasType);

	boolean onUserSuspended(int vasType);

	boolean onUserResumed(int vasType);

	boolean onUserGetQRCode(int errorCode, String qrcodeUrl, byte[] qrcodeData, Object userdata, String authkey,
			int tickcount);

	boolean onUserQRCodeLogin(int errorCode, XLUserInfo userinfo, Object userdata, String authkey, int tickcount);

	boolean onUserQRCodeLoginAuth(int errorCode, Object userdata, String authkey, int tickcount);
}
