/*
 * A RelativeLayout that, on each measure pass, gives its first two children a negative top margin
 * equal to the status bar height, or zero when the measured height equals the screen height.
 */
package com.cyvolio.crystalandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvolio.crystalandroid.util.ScreenUtil;

public class SpecialRelativeLayout extends RelativeLayout {

	public SpecialRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		int h = MeasureSpec.getSize(hSpec);
		// Shift the first two children up unless the layout spans the full screen height
		int offset = (h == ScreenUtil.getScreenHeight(getContext()) ? 0 : ScreenUtil.getStatusBarHeight(getContext()));

		// Only children 0 and 1 are changed, and absent ones are skipped. Their layout params are
		// cast to RelativeLayout.LayoutParams.
		for (int i = 0; i < 2; ++i) {
			View v = this.getChildAt(i);
			if (v == null) {
				continue;
			}
			RelativeLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
			lp.topMargin = -offset;
		}
		super.onMeasure(wSpec, hSpec);
	}
}
