/*
 * Reads and writes app-wide flags and caches in the "global_config" preferences file, through a
 * singleton made on first use. Every getter opens the file through CrystalApplication's instance,
 * so that application must exist before any call. Setters use commit, which writes before it
 * returns. A key that was never written reads as its default: debug off, update time 0, privilege
 * 0, music and shake on.
 */
package com.cyvolio.crystalandroid.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolio.crystalandroid.app.CrystalApplication;

/**
 * App-wide settings, kept in their own preferences file.
 */
public class GlobalConfig {

	private static final String PREF_NAME = "global_config";
	private static final String KEY_DEBUG_OPEN = "crystal_debug_open";
	private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
	/**
	 * The user id is appended to this prefix, e.g. user 42 is stored under "privilege_42", so each
	 * user keeps a separate cached privilege.
	 */
	private static final String KEY_PRIVILEGE = "privilege_";
	private static final String KEY_MUSIC_OPEN = "crystal_music_open";
	private static final String KEY_SHAKE_OPEN = "crystal_shark_open";

	private static GlobalConfig mInstance;

	public static GlobalConfig getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalConfig();
		}
		return mInstance;
	}

	private SharedPreferences getPref() {
		return CrystalApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 调试开关：打开时非正式签名的包连测试服务器
	 */
	public boolean getCrystalDebugOpen() {
		return getPref().getBoolean(KEY_DEBUG_OPEN, false);
	}

	/**
	 * The app's install/update time seen at the last login (0 before any).
	 */
	public long getLastUpdateTime() {
		return getPref().getLong(KEY_LAST_UPDATE_TIME, 0);
	}

	public void setLastUpdateTime(long time) {
		// commit writes synchronously and returns a success flag, which is ignored here.
		getPref().edit().putLong(KEY_LAST_UPDATE_TIME, time).commit();
	}

	/**
	 * 用户权限缓存（r=usr/privilege），按用户id保存，没有时为0
	 */
	public int getPrivilegeCache(int userId) {
		return getPref().getInt(KEY_PRIVILEGE + userId, 0);
	}

	public void setPrivilegeCache(int userId, int privilege) {
		getPref().edit().putInt(KEY_PRIVILEGE + userId, privilege).commit();
	}

	/**
	 * 游戏音乐开关，默认开
	 */
	public boolean getCrystalMusicOpen() {
		return getPref().getBoolean(KEY_MUSIC_OPEN, true);
	}

	public void setCrystalMusicOpen(boolean open) {
		getPref().edit().putBoolean(KEY_MUSIC_OPEN, open).commit();
	}

	/**
	 * 游戏震动开关，默认开
	 */
	public boolean getCrystalShakeOpen() {
		return getPref().getBoolean(KEY_SHAKE_OPEN, true);
	}

	public void setCrystalShakeOpen(boolean open) {
		getPref().edit().putBoolean(KEY_SHAKE_OPEN, open).commit();
	}
}
