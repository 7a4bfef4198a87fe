/* Stand-in for the register service's client (not served). */
// Checks a phone, "sends" an SMS code (written to System.out, readable by sentCode), asks for a picture code from the
// third send for the same phone on (409), registers with the code (200, 600 wrong code, 701 unsuitable password, 300
// phone taken) into the sign-in stand-in and hands back a user id and a session; answers on the main thread.
package com.cyvolio.common.register;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.cyvolio.common.member.XLUserUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class XLRegisterUtil {
	private interface Answer {
		void to(XLRegisterListener l, int cookie);
	}

	private static final XLRegisterUtil sInstance = new XLRegisterUtil();
	private final List<XLRegisterListener> mListeners = new ArrayList<XLRegisterListener>();
	private final Map<String, String> mCodes = new HashMap<String, String>();
	private final Map<String, Integer> mSends = new HashMap<String, Integer>();
	private final Map<String, String> mPictures = new HashMap<String, String>();
	private final Random mRandom = new Random();
	private String mLastPicture;
	private int mCookie;

	public static XLRegisterUtil getInstance() {
		return sInstance;
	}

	/** The SMS code last "sent" to this phone (for tests). */
	public static String sentCode(String phone) {
		return sInstance.mCodes.get(phone);
	}

	/** The text of the last picture code (for tests). */
	public static String pictureCode() {
		return sInstance.mLastPicture;
	}

	public void init(Context ctx, int businessType, String from, String version, String macAddr) {
		XLUserUtil.getInstance().init(ctx);
	}

	public void uninit() {
		mListeners.clear();
	}

	public void attachListener(XLRegisterListener listener) {
		mListeners.add(listener);
	}

	public void dettachListener(XLRegisterListener listener) {
		mListeners.remove(listener);
	}

	public int checkBind(String account, int type) {
		final int binded = XLUserUtil.getInstance().hasAccount(account) ? 1 : 0;
		return answer(new Answer() {
			@Override
			public void to(XLRegisterListener l, int cookie) {
				l.onCheckBind(200, "", cookie, binded);
			}
		});
	}

	public int sendPhoneMessage(String phone, final int msgType, Activity activity, String verifyKey, String verifyCode,
			String verifyType) {
		int sends = mSends.containsKey(phone) ? mSends.get(phone) : 0;
		String picture = verifyKey == null ? null : mPictures.remove(verifyKey);
		if (sends >= 2 && (picture == null || !picture.equalsIgnoreCase(verifyCode))) {
			return answer(new Answer() {
				@Override
				public void to(XLRegisterListener l, int cookie) {
					l.onSendMessage(409, "请输入图片验证码", cookie, msgType, "picture");
				}
			});
		}
		String code = String.valueOf(100000 + mRandom.nextInt(900000));
		mCodes.put(phone, code);
		mSends.put(phone, sends + 1);
		System.out.println("[register stand-in] SMS code for " + phone + ": " + code);
		return answer(new Answer() {
			@Override
			public void to(XLRegisterListener l, int cookie) {
				l.onSendMessage(200, "验证码已发送", cookie, msgType, null);
			}
		});
	}

	public int getVerifyCodeByType(final String verifyType) {
		StringBuilder code = new StringBuilder();
		while (code.length() < 4) {
			code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(mRandom.nextInt(32)));
		}
		mLastPicture = code.toString();
		final String key = UUID.randomUUID().toString();
		mPictures.put(key, mLastPicture);
		Bitmap b = Bitmap.createBitmap(80, 30, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setTextSize(22);
		c.drawText(mLastPicture, 8, 24, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		final byte[] pic = out.toByteArray();
		return answer(new Answer() {
			@Override
			public void to(XLRegisterListener l, int cookie) {
				l.onGetVerifyCode(200, "", cookie, pic, "80*30", "png", key, verifyType);
			}
		});
	}

	public int phoneRegisterAndLogin(String mobile, String code, String password, String statisticExtraParam) {
		XLUserUtil users = XLUserUtil.getInstance();
		final int result = !code.equals(mCodes.get(mobile)) ? 600 : !password.matches("[\\x21-\\x7e]{6,16}") ? 701
				: users.hasAccount(mobile) ? 300 : 200;
		final String msg = result == 600 ? "验证码错误" : result == 701 ? "密码格式不正确" : result == 300 ? "该手机号已注册" : "注册成功";
		final int uid = result == 200 ? users.addAccount(mobile, password) : 0;
		final String session = result == 200 ? users.newSession(mobile) : null;
		if (result == 200) {
			mCodes.remove(mobile);
		}
		return answer(new Answer() {
			@Override
			public void to(XLRegisterListener l, int cookie) {
				l.onPhoneRegAndLogin(result, msg, cookie, uid, session);
			}
		});
	}

	private int answer(final Answer a) {
		final int cookie = ++mCookie;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (XLRegisterListener l : new ArrayList<XLRegisterListener>(mListeners)) {
					a.to(l, cookie);
				}
			}
		});
		return cookie;
	}
}
