/*
 * Display sizes: dp-to-pixel conversion on the system's metrics, and width and height from a
 * context's resources.
 */
package com.cyvolio.crystalandroid.util;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtil {

	public static int getPxByDp(float dp) {
		// Rounds half away from zero: 1 dp at density 1.5 gives 2, and -1 dp gives -2.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + (dp < 0 ? -0.5f : 0.5f));
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
