/*
 * A switch view drawn as a rounded track with a white round knob. mSwitchOn picks the track
 * colour, and mKnob, from 0 to 1, places the knob. Both change only through setSwitchState, either
 * at once or through a ValueAnimator whose updates redraw the view.
 */
package com.cyvolio.crystalandroid.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮。点击只交给 OnClickListener，状态由监听者通过 setSwitchState 改变。
 */
public class SlipButton extends View {
	private boolean mSwitchOn;
	private float mKnob; // 滑块位置：0 关，1 开
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean getSwitchState() {
		return mSwitchOn;
	}

	/**
	 * anim 为 true 时滑块滑动过去，否则直接到位。
	 */
	public void setSwitchState(boolean on, boolean anim) {
		// The state and track colour change at once and only the knob slides. The slide starts
		// from the knob's current place, so a switch back mid-slide reverses from that point.
		mSwitchOn = on;
		if (anim) {
			ValueAnimator animator = ValueAnimator.ofFloat(mKnob, on ? 1 : 0);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mKnob = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		} else {
			mKnob = on ? 1 : 0;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float r = h / 2;
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(mSwitchOn ? Color.rgb(0x4c, 0xd9, 0x64) : Color.LTGRAY);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob centre runs from r to width minus r. For width 100 and height 40 it sits at 20
		// when off and 80 when on, and its radius is 2 smaller than the track's so a rim shows.
		canvas.drawCircle(r + mKnob * (getWidth() - h), r, r - 2, mPaint);
	}
}
