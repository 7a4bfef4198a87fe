/* Stand-in for the sliding menu library (not served). */
// One container with the menu behind the activity's content; showing the menu moves the content right (leaving the
// behind offset of it in view), a touch on that part or showContent puts it back. No shadow, fade or dragging.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	private View mMenu;
	private View mContent;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Moves the activity's content view (set before this call) into this container, above the menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		mContent = parent.getChildAt(0);
		parent.removeView(mContent);
		addView(mContent);
		parent.addView(this);
	}

	public void setMenu(int layoutResId) {
		mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		mMenu.setVisibility(GONE);
		addView(mMenu, 0);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	/**
	 * Shadow width, shadow drawable, fade degree and above touch mode are all ignored in this
	 * stub. The SlidingMenu library uses them to draw a shadow, fade the menu and let the content
	 * be dragged.
	 */
	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public boolean isMenuShowing() {
		return mMenu.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		mMenu.setVisibility(VISIBLE);
		mContent.setTranslationX(Math.max(0, getWidth() - mBehindOffset));
	}

	/**
	 * animate is ignored, so the content jumps straight back. The library slides it back when
	 * animate is true.
	 */
	public void showContent(boolean animate) {
		mMenu.setVisibility(GONE);
		mContent.setTranslationX(0);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent(false);
		} else {
			showMenu();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isMenuShowing() && ev.getX() >= mContent.getTranslationX()) {
			showContent(false);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
