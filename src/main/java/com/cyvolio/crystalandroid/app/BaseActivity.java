/*
 * Base screen for the app. It binds an optional title bar, reports page resume and pause to Umeng
 * analytics, forwards network changes to two hooks while in front, and offers toasts, a reusable
 * waiting dialog and number formatting.
 */
package com.cyvolio.crystalandroid.app;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.crystalandroid.broadcast.GlobalBroadcast;
import com.cyvolio.crystalandroid.broadcast.NetworkStateListener;
import com.cyvolio.crystalandroid.util.NetHelper;
import com.cyvolio.crystalandroid.view.TitlebarHolder;
import com.cyvolio.redcrystalandroid.R;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

public class BaseActivity extends FragmentActivity {

	/**
	 * Taken from the runtime class, so each subclass logs under its own name.
	 */
	protected final String TAG = getClass().getSimpleName();

	/**
	 * Set by setContentView when the content includes the title bar; null otherwise.
	 */
	protected TitlebarHolder mTitlebar;

	private Dialog mWaitingDialog;

	private NetworkStateListener mNetworkListener = new NetworkStateListener() {
		@Override
		public void onNetworkStateChange(Intent intent) {
			if (NetHelper.isNetworkAvailable(BaseActivity.this)) {
				doNetworkConnected();
			} else {
				doDisNetworkConnected();
			}
		}
	};

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Only layouts that contain titleLayout get mTitlebar. Subclasses that set a title need
		// such a layout, or they hit a null mTitlebar.
		if (findViewById(R.id.titleLayout) != null) {
			mTitlebar = new TitlebarHolder(this);
			// The left header area acts as Back by finishing the screen.
			mTitlebar.llHeaderLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Network changes reach the screen only while it is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registered here and removed in onPause, so a paused screen never reacts to connectivity
		// changes.
		GlobalBroadcast.registerBroadcastListener(mNetworkListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		GlobalBroadcast.unregisterBroadcastListener(mNetworkListener);
	}

	/**
	 * 网络连上
	 */
	protected void doNetworkConnected() {
	}

	/**
	 * 网络断开
	 */
	protected void doDisNetworkConnected() {
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showWaitingDialog() {
		showWaitingDialog("请稍候…");
	}

	protected void showWaitingDialog(String msg) {
		// One dialog per activity, created on first use and reused afterwards.
		if (mWaitingDialog == null) {
			mWaitingDialog = new Dialog(this);
			mWaitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mWaitingDialog.setContentView(R.layout.dialog_waiting);
		}
		((TextView) mWaitingDialog.findViewById(R.id.tvWaiting)).setText(msg);
		mWaitingDialog.show();
	}

	protected void dismissWaitingDialog() {
		// Does nothing when the dialog was never created.
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
		}
	}

	/**
	 * 按数值范围格式化：万、亿为单位，保留两位小数（舍去），例如 123456 得 "12.34万"
	 */
	protected String formatNumByRange(double initValue) {
		String unit = "";
		// Example: 250000000 becomes 2.5 with unit 亿; 1000000 becomes 100 with unit 万. Values
		// below 10000, negatives included, keep no unit.
		if (initValue >= 100000000) {
			initValue /= 100000000;
			unit = "亿";
		} else if (initValue >= 10000) {
			initValue /= 10000;
			unit = "万";
		}
		// ROUND_DOWN truncates toward zero. stripTrailingZeros turns 100.00 into 1E+2, and
		// toPlainString writes it back as "100", so 1000000 gives "100万" and 9999 gives "9999".
		return new BigDecimal(String.valueOf(initValue)).setScale(2, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString() + unit;
	}
}
