/* Stand-in for the sign-in service's client (not served). */
// Accounts from stubs/seed.json and from the register stand-in; one XLUserInfo, filled at login and cleared at
// logout; answers on the main thread. Codes: 0 signed in, 2 unknown account, 3 wrong password or session, 16777216
// auto-login whose kept password no longer matches. The last signed-in account is kept for auto-login in the
// preferences file "xl_member" (keys account, password).
package com.cyvolio.common.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class XLUserUtil {
	private static class Account {
		String account, password, nickname, phone;
		int userid;
	}

	private static class Seed {
		Account[] users;
	}

	private static final XLUserUtil sInstance = new XLUserUtil();
	private final XLUserInfo mUser = new XLUserInfo();
	private final Map<String, Account> mRegistered = new HashMap<String, Account>();
	private final Map<String, String> mSessions = new HashMap<String, String>();
	private Context mContext;
	private int mCookie;

	public static XLUserUtil getInstance() {
		return sInstance;
	}

	/** Called by the register stand-in's init: the context whose preferences keep the last account. */
	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public XLUserInfo getCurrentUser() {
		return mUser;
	}

	public boolean userIsOnline() {
		return mUser.getIntValue(XLUserInfo.USERINFOKEY.UserID) != 0;
	}

	public boolean userIsLogined() {
		return userIsOnline();
	}

	public void setKeepAlive(boolean keepAlive, int interval) {
		// no connection to keep alive in this stand-in
	}

	public int userLogin(String account, String password, XLOnUserListener listener, Object userdata) {
		return login(account, password, 3, listener, userdata);
	}

	/** account/password null: the last signed-in account; returns -1 when there is none. */
	public int userAutoLogin(String account, String password, XLOnUserListener listener, Object userdata) {
		SharedPreferences p = prefs();
		account = account != null ? account : p.getString("account", null);
		password = password != null ? password : p.getString("password", null);
		return account == null ? -1 : login(account, password, 16777216, listener, userdata);
	}

	/** Signs in with a session that the register stand-in issued; the String in the answer is the session id on success, else the message. */
	public int userLoginWithSessionid(final int userId, final String sessionId, int businessType, int flags,
			final XLOnUserListener listener, final Object userdata) {
		final int cookie = ++mCookie;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String account = mSessions.get(sessionId);
				Account a = account == null ? null : find(account);
				boolean ok = a != null && a.userid == userId;
				if (ok) {
					signIn(a, sessionId);
				}
				listener.onUserSessionidLogin(ok ? 0 : 3, ok ? sessionId : "登录态已失效，请重新登录", mUser, userdata, cookie);
			}
		});
		return cookie;
	}

	public int userLogout(final XLOnUserListener listener, final Object userdata) {
		final int cookie = ++mCookie;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mUser.clearUserData();
				prefs().edit().remove("account").remove("password").apply();
				if (listener != null) {
					listener.onUserLogout(0, mUser, userdata, cookie);
				}
			}
		});
		return cookie;
	}

	private int login(final String account, final String password, final int wrongCode, final XLOnUserListener listener,
			final Object userdata) {
		final int cookie = ++mCookie;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Account a = find(account);
				int code = a == null ? 2 : a.password.equals(password) ? 0 : wrongCode;
				if (code == 0) {
					signIn(a, newSession(a.account));
				}
				String desc = code == 0 ? "" : code == 2 ? "账号不存在" : code == 3 ? "账号或密码错误" : "密码已失效，请重新登录";
				listener.onUserLogin(code, mUser, userdata, desc, cookie);
			}
		});
		return cookie;
	}

	private void signIn(Account a, String sessionId) {
		mUser.clearUserData();
		mUser.put(XLUserInfo.USERINFOKEY.UserID, a.userid);
		mUser.put(XLUserInfo.USERINFOKEY.SessionID, sessionId);
		mUser.put(XLUserInfo.USERINFOKEY.NickName, a.nickname);
		mUser.put(XLUserInfo.USERINFOKEY.UserName, a.account);
		prefs().edit().putString("account", a.account).putString("password", a.password).apply();
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences("xl_member", Context.MODE_PRIVATE);
	}

	private Account find(String account) {
		if (mRegistered.containsKey(account)) {
			return mRegistered.get(account);
		}
		for (Account a : seed()) {
			if (account.equals(a.account) || account.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	private Account[] seed() {
		try (Reader r = new InputStreamReader(new FileInputStream("stubs/seed.json"), "UTF-8")) {
			return new Gson().fromJson(r, Seed.class).users;
		} catch (IOException e) {
			return new Account[0];
		}
	}

	// for the register stand-in

	public boolean hasAccount(String account) {
		return find(account) != null;
	}

	/** Keeps a new account (nick name = account) with a user id above all others; returns the id. */
	public int addAccount(String account, String password) {
		Account n = new Account();
		n.account = n.nickname = account;
		n.password = password;
		for (Account a : seed()) {
			n.userid = Math.max(n.userid, a.userid);
		}
		for (Account a : mRegistered.values()) {
			n.userid = Math.max(n.userid, a.userid);
		}
		n.userid++;
		mRegistered.put(account, n);
		return n.userid;
	}

	public String newSession(String account) {
		String id = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(id, account);
		return id;
	}
}
