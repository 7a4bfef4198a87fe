/* Stand-in for the register service's listener (not served): the stand-in calls onCheckBind, onSendMessage, onGetVerifyCode and onPhoneRegAndLogin. */
package com.cyvolio.common.register;

public interface XLRegisterListener {
	boolean onSendMessage(int result, String msg, int cookie, int msgType, String verifyType);

	boolean onPhoneRegister(int result, String msg, int cookie, int uid, String sessionID);

	boolean onPhoneRegAndLogin(int result, String msg, int cookie, int uid, String sessionID);

	boolean onOldUserNameRegister(int result, String msg, int cookie, int uid, String sessionID);

	boolean onModifyPassWord(int result, String msg, int cookie);

	boolean onMobileVerifyCodeAccept(String code, int cookie);

	boolean onGetVerifyCode(int result, String msg, int cookie, byte[] pic, String picSize, String picType, String verifyKey,
			String verifyType);

	boolean onEmailRegister(int result, String msg, int cookie, int uid, String sessionID);

	boolean onCheckPassWordStrength(int result, String msg, int cookie, int strength);

	boolean onCheckNeedVerifyCode(int result, String msg, int cookie, int need, String verifyType);

	boolean onCheckBind(int result, String msg, int cookie, int binded);
}
