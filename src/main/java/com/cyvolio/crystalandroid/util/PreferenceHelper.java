/*
 * Wraps the "crystal_pref" preferences file in a singleton created when the class loads. init must
 * run before any getter or setter, since mPref is null until then. Setters use apply, which
 * updates memory at once and writes to disk in the background.
 */
package com.cyvolio.crystalandroid.util;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 配置存储，CrystalApplication 启动时 init
 */
public class PreferenceHelper {
	private static final String NAME = "crystal_pref";
	private static PreferenceHelper mInstance = new PreferenceHelper();
	private SharedPreferences mPref;

	private PreferenceHelper() {
	}

	public static void init(Context context) {
		// The application context is used, so no activity is held, and calling init again replaces
		// the file handle.
		mInstance.mPref = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static PreferenceHelper getInstance() {
		return mInstance;
	}

	public String getString(String key, String defValue) {
		return mPref.getString(key, defValue);
	}

	public void setString(String key, String value) {
		mPref.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return mPref.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		mPref.edit().putInt(key, value).apply();
	}

	public long getLong(String key, long defValue) {
		return mPref.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		mPref.edit().putLong(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		mPref.edit().putBoolean(key, value).apply();
	}
}
