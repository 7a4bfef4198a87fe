/*
 * Logging helpers that join their arguments into one message.
 */
package com.cyvolio.crystalandroid.util;

import android.util.Log;

/*
 * 日志输出，参数依次拼接
 */
public class XLLog {
	private static final String TAG = "XLLog";

	public static void log(String tag, Object... msg) {
		Log.d(tag, join(msg));
	}

	public static void w(String tag, Object... msg) {
		Log.w(tag, join(msg));
	}

	/**
	 * Logs under the fixed tag "XLLog"; a call with a single string argument picks this overload
	 * over the varargs one.
	 */
	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, Object... msg) {
		Log.e(tag, join(msg));
	}

	private static String join(Object... msg) {
		StringBuilder sb = new StringBuilder();
		for (Object o : msg) {
			// append writes a null argument as "null" instead of failing.
			sb.append(o);
		}
		return sb.toString();
	}
}
