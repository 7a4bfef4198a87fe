/*
 * Three-dot loading indicator driven by one runnable on the view's own queue. Each run sets one
 * dot fully opaque and the others to 0.3 alpha, advances the lit index and reposts itself after
 * 300 ms. show starts this loop and hide stops it.
 */
package com.cyvolio.crystalandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvolio.redcrystalandroid.R;

/**
 * 加载中的三个小点（view_animation_dot）：show() 显示并依次点亮，hide() 停止并隐藏。
 */
public class AnimationDot extends LinearLayout {
	private View[] mDots;
	private int mLit;

	private Runnable mStep = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < mDots.length; i++) {
				mDots[i].setAlpha(i == mLit ? 1f : 0.3f);
			}
			// The index wraps, e.g. after dot 2 it returns to 0, so the dots light 0, 1, 2 in
			// turn.
			mLit = (mLit + 1) % mDots.length;
			postDelayed(this, 300);
		}
	};

	public AnimationDot(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_animation_dot, this);
		mDots = new View[] { findViewById(R.id.dot1), findViewById(R.id.dot2), findViewById(R.id.dot3) };
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Removing any pending step first keeps repeated show calls from running two loops at
		// double speed.
		removeCallbacks(mStep);
		post(mStep);
	}

	public void hide() {
		removeCallbacks(mStep);
		setVisibility(View.GONE);
	}
}
