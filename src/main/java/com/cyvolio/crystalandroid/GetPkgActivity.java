/*
 * Lets the user withdraw an entered amount. The balance limit arrives through startActivity and
 * can later change through the local "updateMoneyHint" broadcast. onCreate calls getCashInfo,
 * whose reply decides whether the confirm row llGetPkg is enabled and which tips show. Tapping
 * that row validates the text with checkInputMoneyIsValid, which stores the amount in moneyNumber,
 * and getPkg then sends it. On success WechatPackageActivity opens and this screen finishes. The
 * getPkging flag and setTheDrawingCashState, which disables the row during a request, keep only
 * one request in flight.
 */
package com.cyvolio.crystalandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.bean.GetPkgResp;
import com.cyvolio.crystalandroid.bean.GetWechatCashInfoResp;
import com.cyvolio.crystalandroid.constant.ErrCode;
import com.cyvolio.crystalandroid.dialog.XLOneButtonDialog;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.XLLog;
import com.cyvolio.crystalandroid.view.AnimationDot;
import com.cyvolio.redcrystalandroid.R;

import org.json.JSONObject;

public class GetPkgActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvConfirmDrawCash;

	private LinearLayout llCashTimeTips;

	private TextView tvCashTimeTips;

	private LinearLayout llUnbindWechatTips;

	private LinearLayout llUnbindWechat;

	private LinearLayout llNeverGetpkg;

	private ScrollView slDrawCash;

	private ImageView ivTipsHead;

	// 从服务器获取余额
	private double moneyNumberServer;

	// 输入金额
	private double moneyNumber;

	private Button btClearMoneyAccount;

	private LinearLayout llAmountMoney;

	private EditText etAmountMoney;

	private AnimationDot mAnidot;

	private LinearLayout llGetPkg;

	/**
	 * Read only by setConfirmDrawCashText, to choose between the drawing and confirm labels.
	 */
	private boolean mIsDrawingCash = false;

	/**
	 * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so balance
	 * updates arrive only while this screen exists.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("updateMoneyHint")) {
				double money = intent.getDoubleExtra("money", 0.0);
				updateMoneyHint(money);
			}
		}
	};

	/**
	 * Starts the screen with the caller's balance, which serves as the withdrawal limit until an
	 * updateMoneyHint broadcast changes it.
	 */
	public static void startActivity(Context context,
			double currentMoneyNumberServer) {
		Intent intent = new Intent(context, GetPkgActivity.class);
		intent.putExtra("moneyNumberServer", currentMoneyNumberServer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.getpkg_activity);
		super.onCreate(savedInstanceState);
		// Falls back to 0.0 when the extra is absent, and then every amount of 1 or more fails the
		// balance check.
		moneyNumberServer = getIntent().getDoubleExtra("moneyNumberServer",
				0.0);

		bingdingTitleUI();
		bindingEvent();
		// Stays disabled until the getCashInfo reply decides whether withdrawal is allowed.
		llGetPkg.setEnabled(false);
		setConfirmDrawCashText();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("updateMoneyHint");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mBroadcastReceiver, intentFilter);
		getCashInfo();
	}

	public static void sendBRUpdateMoneyHint(Context context,
			double moneyNumberServer) {
		Intent intent = new Intent("updateMoneyHint");
		intent.putExtra("money", moneyNumberServer);
		// 接收方通过LocalBroadcastManager注册，需用本地广播发送
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Updates both the limit used by checkInputMoneyIsValid and the hint, which is formatted to
	 * two decimals, e.g. 12.5 shows as 可提现12.50元.
	 */
	private void updateMoneyHint(double money) {
		moneyNumberServer = money;
		etAmountMoney.setHint(String.format("可提现%.2f元",
				moneyNumberServer));
	}

	private void bingdingTitleUI() {

		mTitlebar.ivHeaderLeft.setVisibility(View.VISIBLE);
		mTitlebar.llFinish.setVisibility(View.VISIBLE);
		mTitlebar.llHeaderMy.setVisibility(View.INVISIBLE);
		mTitlebar.tvHeaderRight.setVisibility(View.INVISIBLE);

		mTitlebar.llFinish.setOnClickListener(this);

		mTitlebar.tvTitle.setText(getString(R.string.my_asset_title));

	}

	private void bindingEvent() {
		tvConfirmDrawCash = (TextView) findViewById(R.id.tv_confirm_draw_cash);
		llCashTimeTips = (LinearLayout) findViewById(R.id.ll_cash_time_tips);
		tvCashTimeTips = (TextView) findViewById(R.id.tv_cash_time_tips);
		llUnbindWechatTips = (LinearLayout) findViewById(R.id.ll_unbind_wechat_tips);
		llUnbindWechat = (LinearLayout) findViewById(R.id.no_bind_wechat);
		llNeverGetpkg = (LinearLayout) findViewById(R.id.no_get_pkg);
		slDrawCash = (ScrollView) findViewById(R.id.sl_draw_cash);
		ivTipsHead = (ImageView) findViewById(R.id.iv_tips_head);
		btClearMoneyAccount = (Button) findViewById(R.id.bt_clear_money_account);
		mAnidot = (AnimationDot) findViewById(R.id.draw_cash_animation_dot);
		llAmountMoney = (LinearLayout) findViewById(R.id.ll_amount_of_money);
		llGetPkg = (LinearLayout) findViewById(R.id.ll_getpkg);
		etAmountMoney = (EditText) findViewById(R.id.etAmountMoney);

		llAmountMoney.setOnClickListener(this);
		llGetPkg.setOnClickListener(this);
		llGetPkg.setEnabled(false);
		btClearMoneyAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				etAmountMoney.setText("");
			}
		});
		etAmountMoney.setHint(String.format("可提现%.2f元",
				moneyNumberServer));
		etAmountMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}

					btClearMoneyAccount.setVisibility(View.INVISIBLE);
				} else {
					btClearMoneyAccount
							.setVisibility((etAmountMoney.getText().toString()
									.length() > 0) ? View.VISIBLE
									: View.INVISIBLE);
				}
			}
		});
		// A back key event on the field finishes the screen directly and consumes the key, so it
		// does not reach the activity's own key handling.
		etAmountMoney.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					finish();
					result = true;
				}
				return result;
			}
		});
		// Keeps the field a parseable number with at most 8 digits when there is no dot, or at
		// most 2 decimals. Each setText inside onTextChanged fires this watcher again, and that
		// nested pass sees the corrected text and leaves it alone.
		etAmountMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String amout = s.toString();
				if (!"".equals(amout)) {
					etAmountMoney.setSelection(amout.length());
					// A lone dot becomes "0.", which Double.valueOf accepts.
					if (".".equals(amout)) {
						amout = "0.";
						etAmountMoney.setText(amout);
					}

					// Text that does not parse, such as "-" or "1.2.", is cleared and the length
					// checks are skipped.
					try {
						Double.valueOf(amout);
					} catch (NumberFormatException e) {
						etAmountMoney.setText("");
						return;
					}

					int idx = amout.indexOf(".");
					if (-1 == idx) {
						// Without a dot, "123456789" is cut to "12345678".
						if (amout.length() > 8) {
							amout = amout.substring(0, 8);
							etAmountMoney.setText(amout);
						}
					}
					if (-1 != idx) {
						// With a dot, idx + 3 marks the end of two decimals. For "123.456", idx is
						// 3 and 6 < 7, so the text becomes "123.45".
						if (idx + 3 < amout.length()) {
							amout = amout.substring(0, idx + 3);
							etAmountMoney.setText(amout);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				btClearMoneyAccount
						.setVisibility((s.toString().length() > 0) ? View.VISIBLE
								: View.INVISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.ll_amount_of_money:
			etAmountMoney.requestFocus();
			imm.showSoftInput(etAmountMoney, 0);
			break;
		case R.id.ll_getpkg: {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			// Clearing focus fires the focus listener, which hides the clear button before
			// validation runs.
			etAmountMoney.clearFocus();

			boolean isValid = checkInputMoneyIsValid(etAmountMoney.getText()
					.toString());
			// Only a valid amount starts a request. On rejection, checkInputMoneyIsValid has
			// already shown a dialog and cleared the field.
			if (isValid) {
				setTheDrawingCashState(true);
				getPkg();

			}

			break;
		}
		// Other views sharing this listener, such as the title bar's llFinish, only hide the
		// keyboard and drop focus here.
		default: {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			etAmountMoney.clearFocus();
			break;
		}
		}
	}

	/**
	 * Counts consecutive getCashInfo failures and is reset to 0 by any successful reply.
	 */
	private int retryCnt = 0;
	
	/**
	 * True while a getPkg request is outstanding; both callbacks clear it so a later tap can send
	 * again.
	 */
	private boolean getPkging = false;

	private void getPkg() {
		if(getPkging) {
			return;
		}
		getPkging = true;
		ReportUtil.reportWithDrawClickHongbao(this);
		// Sent as the request type together with moneyNumber, which checkInputMoneyIsValid set
		// just before this call.
		String type = "4";
		AppRestClient.getPkg(new ResponseCallback<GetPkgResp>() {
			@Override
			public void onSuccess(JSONObject response, GetPkgResp resp) {
				super.onSuccess(response, resp);

				setTheDrawingCashState(false);
				getPkging = false;
				int returnCode = resp.getReturnCode();
				if (returnCode == ErrCode.OK) {
					ReportUtil.reportWithDrawHongbaoSuccess(GetPkgActivity.this);
					etAmountMoney.setText("");
					WechatPackageActivity.startActivity(GetPkgActivity.this,
							resp.money, resp.mShareImg, resp.mRemark);

					finish();
				} else {
					ReportUtil.reportWithDrawHongbaoFail(GetPkgActivity.this);
					// A non-OK return code shows the server's description only when resp.type is
					// nonzero; with type 0 the only visible change is the re-enabled row.
					if (resp.type != 0)
						showDialog(resp.getReturnDesc());
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				super.onFailure(statusCode, throwable);

				// On failure the row is re-enabled and a generic busy message is shown, so the
				// user can tap again.
				setTheDrawingCashState(false);
				getPkging = false;
				showDialog("系统繁忙，请稍后再试");
				XLLog.e(TAG,throwable.toString());
				
			}

		}, type,moneyNumber);
	}

	// 检查用户输入金额是否合理
	private boolean checkInputMoneyIsValid(String moneyStringFromInput) {
		// Stores the parsed amount in moneyNumber, which getPkg sends. Every rejection resets it
		// to 0 and clears the field.
		boolean moneyValid = false;
		try {
			moneyNumber = Double.valueOf(moneyStringFromInput);
		} catch (NumberFormatException e) {
			showDialog("输入有误，请重新输入");
			etAmountMoney.setText("");
			moneyNumber = 0;
			return moneyValid;
		}

		// Both bounds are inclusive: 1 and 200 pass, while 0.99 and 200.01 fail.
		if (moneyNumber < 1 || moneyNumber > 200) {
			showDialog("输入金额不低于1元，不高于200元");
			etAmountMoney.setText("");
			moneyNumber = 0;
		} else if (moneyNumberServer < moneyNumber) {
			showDialog("输入超出可提现金额，请重新输入");
			etAmountMoney.setText("");
			moneyNumber = 0;
		} else {
			moneyValid = true;
		}
		return moneyValid;
	}

	private void showDialog(String desc) {
		XLOneButtonDialog dialog = new XLOneButtonDialog(GetPkgActivity.this);
		dialog.setBottomBtnStr("确定");
		dialog.setContent(desc);
		dialog.show();
	}

	// 确认领取按钮
	private void setConfirmDrawCashText() {
		// Picks the label from mIsDrawingCash; called from onCreate and from the getCashInfo
		// branches that keep the normal label.
		if (mIsDrawingCash) {
			tvConfirmDrawCash.setText(getResources().getString(
					R.string.wechat_drawing));
		} else {
			tvConfirmDrawCash.setText(getResources().getString(
					R.string.wechat_confirm_draw));
		}
	}

	// 动画开始
	private void startLoadingAnimation() {
		mAnidot.show();
	}

	// 动画结束
	private void stopLoadingAnimation() {
		mAnidot.hide();
	}

	/**
	 * Switches the request state. true starts the dot animation, disables the row and shows the
	 * drawing label; false stops the animation, enables the row and restores the confirm label.
	 */
	private void setTheDrawingCashState(boolean isDrawingCash) {
		mIsDrawingCash = isDrawingCash;
		if (isDrawingCash) {
			startLoadingAnimation();
			llGetPkg.setEnabled(false);
			tvConfirmDrawCash.setText(getResources().getString(
					R.string.wechat_drawing));
		} else {
			stopLoadingAnimation();
			llGetPkg.setEnabled(true);
			tvConfirmDrawCash.setText(getResources().getString(
					R.string.wechat_confirm_draw));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate on the same LocalBroadcastManager instance.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mBroadcastReceiver);
	}

	/**
	 * Sets the screen to one of three states from the reply. If getIsBindWechat is 0, the row is
	 * disabled and llUnbindWechat shows. If getNeverGetpkg is true, the row is enabled and
	 * llNeverGetpkg shows. Otherwise the reply's time tip shows and the row is enabled only when
	 * getIsDrawCashDay is nonzero. A non-OK return code leaves the screen as onCreate left it,
	 * with the row disabled.
	 */
	public void getCashInfo() {
		AppRestClient
				.getCashInfo(new ResponseCallback<GetWechatCashInfoResp>() {
					@Override
					public void onSuccess(JSONObject response,
							GetWechatCashInfoResp resp) {
						super.onSuccess(response, resp);

						retryCnt = 0;
						int returnCode = resp.getReturnCode();
						if (returnCode == ErrCode.OK) {
							if (resp.getIsBindWechat() == 0) {
								llGetPkg.setEnabled(false);
								tvConfirmDrawCash.setText("尚未绑定微信号");
								llUnbindWechatTips.setVisibility(View.VISIBLE);
								llNeverGetpkg.setVisibility(View.GONE);
								llUnbindWechat.setVisibility(View.VISIBLE);
								ivTipsHead.setVisibility(View.VISIBLE);
								llCashTimeTips.setVisibility(View.GONE);

							} else if (resp.getNeverGetpkg()) {
								setConfirmDrawCashText();
								llGetPkg.setEnabled(true);
								llUnbindWechatTips.setVisibility(View.VISIBLE);
								llNeverGetpkg.setVisibility(View.VISIBLE);
								llUnbindWechat.setVisibility(View.GONE);
								ivTipsHead.setVisibility(View.VISIBLE);
								llCashTimeTips.setVisibility(View.GONE);
							} else {
								setConfirmDrawCashText();
								llUnbindWechatTips.setVisibility(View.GONE);
								ivTipsHead.setVisibility(View.GONE);
								llCashTimeTips.setVisibility(View.VISIBLE);
								tvCashTimeTips.setText(resp
										.getDrawCashTimetip());

								if (resp.getIsDrawCashDay() == 0) {
									llGetPkg.setEnabled(false);
								} else {
									llGetPkg.setEnabled(true);
								}
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Throwable throwable) {
						super.onFailure(statusCode, throwable);
						// Retries immediately. Failures with retryCnt 0, 1 and 2 each start a new
						// request and the next failure stops, so at most four attempts run.
						if (retryCnt < 3)
							getCashInfo();
						retryCnt++;
					}

				});
	}

}
