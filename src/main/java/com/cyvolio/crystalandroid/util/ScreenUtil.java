/*
 * Gives the screen height from the default display's metrics and the status bar height from the
 * platform dimension resource.
 */
package com.cyvolio.crystalandroid.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The lookup id is 0 when the resource is absent, and the height is then reported as 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
