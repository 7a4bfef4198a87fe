/* Stand-in for the pull-to-refresh library's base view (not served). */
// A LinearLayout around the refreshable view. A drag down at its top (or setRefreshing) calls the pull-down listener;
// a drag up at its end, or scrolling to its end (subclasses call pullUp), calls the pull-up listener; the mode says
// which are allowed; onRefreshComplete ends the refresh. No indicator is drawn.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * This stub's Mode has only three values, while the library's Mode also has DISABLED and
	 * MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void setRefreshing() {
		if (mMode != Mode.PULL_FROM_END && mListener != null) {
			mRefreshing = true;
			mListener.onPullDownToRefresh(this);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	protected void pullUp() {
		if (mMode != Mode.PULL_FROM_START && mListener != null && !mRefreshing) {
			mRefreshing = true;
			mListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing && Math.abs(ev.getY() - mDownY) > getHeight() / 6) {
			if (ev.getY() > mDownY && !mRefreshableView.canScrollVertically(-1)) {
				setRefreshing();
				return true;
			}
			if (ev.getY() < mDownY && !mRefreshableView.canScrollVertically(1)) {
				pullUp();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
