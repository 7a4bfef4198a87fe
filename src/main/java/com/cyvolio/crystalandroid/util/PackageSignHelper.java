/*
 * Tells release builds from debuggable ones by the FLAG_DEBUGGABLE bit in the app's flags; a set
 * bit means not release.
 */
package com.cyvolio.crystalandroid.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/*
 * 正式包判断：调试包带 debuggable 标志，正式签名的包不带
 */
public class PackageSignHelper {

	public static boolean isRelease(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}
}
