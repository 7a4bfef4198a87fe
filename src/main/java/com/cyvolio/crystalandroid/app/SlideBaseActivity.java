/*
 * Adds a SlidingMenu to BaseActivity. The menu is created in onCreate, attached to the content in
 * onPostCreate, and also searched by findViewById.
 */
package com.cyvolio.crystalandroid.app;

import android.os.Bundle;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * BaseActivity with a sliding menu behind its content.
 */
public class SlideBaseActivity extends BaseActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created only after super.onCreate returns. setBehindContentView, getSlidingMenu and
		// toggle may be used only from here on.
		mSlidingMenu = new SlidingMenu(this);
	}

	/**
	 * The menu takes the content in once onCreate has set it.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	}

	/**
	 * Until the menu is attached its views are not in the window, so they are looked up in the
	 * menu too (fragments placed into the behind view are found this way).
	 */
	@Override
	public <T extends View> T findViewById(int id) {
		T v = super.findViewById(id);
		// The null check covers lookups made before onCreate has created the menu.
		if (v == null && mSlidingMenu != null) {
			v = mSlidingMenu.findViewById(id);
		}
		return v;
	}

	public void setBehindContentView(int layoutResID) {
		// The layout passed here becomes the menu behind the content.
		mSlidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}
}
