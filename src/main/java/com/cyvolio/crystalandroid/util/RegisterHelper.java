/*
 * Lazily created singleton that forwards registration calls to the shared XLRegisterUtil. init
 * must run first, because every forwarding method dereferences the util field that init sets.
 * unInit releases the util and clears the singleton, so the next getInstance returns a fresh
 * helper that needs init again.
 */
package com.cyvolio.crystalandroid.util;

import android.app.Activity;
import android.content.Context;

import com.cyvolio.common.register.XLRegisterListener;
import com.cyvolio.common.register.XLRegisterUtil;

/*
 * 注册辅助类
 */
public class RegisterHelper {
	/**
	 * Source tag passed to the util during init.
	 */
	public static final String FROM = "shuijing_app";
	
	private static RegisterHelper mInstance;

	private XLRegisterUtil mXLRegisterUtil;

	private RegisterHelper() {
	}

	public static RegisterHelper getInstance() {
		if (mInstance == null) {
			mInstance = new RegisterHelper();
		}

		return mInstance;
	}

	public void init(Context ctx) {
		mXLRegisterUtil = XLRegisterUtil.getInstance();
		// Passes the context, a fixed number, FROM, a fixed string and the MAC address read
		// through AppInfoUtil.
		mXLRegisterUtil.init(ctx, 61, FROM,
				"1.0.0",
				AppInfoUtil.getMacAddr(ctx));
	}

	public void unInit() {
		// Skipped when init never ran; the singleton is still cleared.
		if (mXLRegisterUtil != null) {
			mXLRegisterUtil.uninit();
		}
		mInstance = null;
	}

	public int checkBind(String account) {
		// The second argument is always 1.
		return mXLRegisterUtil.checkBind(account, 1);
	}

	public int sendPhoneMessage(String phoneNo, int msgType, Activity activity,
			String verifyKey, String verifyCode, String verifyType) {
		return mXLRegisterUtil.sendPhoneMessage(phoneNo, msgType, activity,
				verifyKey, verifyCode, verifyType);
	}

	public int phoneRegisterAndLogin(String mobile, String code,
			String password, String statisticExtraParam) {
		return mXLRegisterUtil.phoneRegisterAndLogin(mobile, code, password,
				statisticExtraParam);
	}

	public int getVerifyCodeByType(String verifyType) {
		return mXLRegisterUtil.getVerifyCodeByType(verifyType);
	}

	public void attachListener(XLRegisterListener listener) {
		mXLRegisterUtil.attachListener(listener);
	}

	public void dettachListener(XLRegisterListener listener) {
		mXLRegisterUtil.dettachListener(listener);
	}
}
