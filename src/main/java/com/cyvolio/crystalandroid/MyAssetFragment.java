/*
 * Lets the user withdraw a typed cash amount: it fetches the withdrawable balance and the
 * withdrawal status through SessionStore, shows them, and checks the amount before sending a
 * drawCash request. Showing or resuming the fragment starts both queries. The status reply decides
 * whether the confirm row is enabled and which tips panel appears. mIsDrawingCash drives the
 * waiting look (dot animation, disabled row, wait text), while getPkging blocks a second request
 * until the first callback returns. After each request finishes, the balance is fetched again on a
 * 200 ms delay.
 */
package com.cyvolio.crystalandroid;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.api.RequestCallback;
import com.cyvolio.crystalandroid.api.SessionStore;
import com.cyvolio.crystalandroid.dialog.MessageDialog;
import com.cyvolio.crystalandroid.report.EventReporter;
import com.cyvolio.crystalandroid.util.NumberUtil;
import com.cyvolio.crystalandroid.util.ToastUtil;
import com.cyvolio.crystalandroid.view.AnimationDot;

public class MyAssetFragment extends MainActivity.MainFragment implements OnClickListener {

	@Override
	public void onFragmentShow() {
		super.onFragmentShow();
		requestMyAsset();
		requestDrawCashInfo();
	}

	@Override
	public void onFragmentHide() {
		super.onFragmentHide();
	}

	private boolean mIsDrawingCash = false;

	/**
	 * Switches the waiting look on or off. The flag it stores is read by onBackPressed and
	 * refreshConfirmText, so the label those set always matches the one chosen here.
	 */
	private void setDrawingCash(boolean drawing) {
		mIsDrawingCash = drawing;
		if (drawing) {
			this.startDrawingAnimation();
			this.llGetPkg.setEnabled(false);
			this.tvConfirmDrawCash.setTextColor(Color.parseColor("#a7a7a7"));

			tvConfirmDrawCash.setText(getResources().getString(
					R.string.wait_for_mins));

		} else {
			this.stopDrawingAnimation();
			this.llGetPkg.setEnabled(true);
			this.tvConfirmDrawCash.setTextColor(Color.parseColor("#3d3d3d"));
			tvConfirmDrawCash.setText(getResources().getString(
					R.string.drawing_cash_msg_cash));

		}

	}

	@Override
	public boolean onBackPressed() {
		// Back leaves the waiting state, asks the status again (the button stays enabled only on
		// status 2) and consumes the event. A pending drawCash keeps getPkging true until its
		// callback arrives.
		if (mIsDrawingCash) {
			setDrawingCash(false);
			requestDrawCashInfo();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// The input manager is looked up on every click because both the hide-keyboard branches
		// and the show-keyboard branch need it.
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.llGetPkg:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			etAmountMoney.clearFocus();
			// The field text is checked first; only an accepted amount turns on the waiting look
			// and sends the request.
			if (checkMoneyInput(etAmountMoney.getText().toString())) {
				setDrawingCash(true);
				drawCash();
			}
			break;
		case R.id.llAmouuntMoney:
			etAmountMoney.requestFocus();
			imm.showSoftInput(etAmountMoney, 0);
			break;

		// This branch handles every other view given this listener, such as the page root and the
		// title bar back button set in onCreateView and initTitlebar. It only dismisses the
		// keyboard and clears focus.
		default:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			etAmountMoney.clearFocus();
			break;
		}

	}

	int[] coordinates = new int[2];

	TextView tvCrystalCanUse;
	TextView tvConfirmDrawCash;
	TextView tvCashTimeTips;
	TextView tvWechatPkg;

	/**
	 * reTryCntForGetMyAsset counts failed balance replies, and reTryCnt counts delayed balance
	 * refreshes. Each drawCash reply resets both to 0.
	 */
	int reTryCntForGetMyAsset = 0;
	int reTryCnt = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * posted runnables run there.
	 */
	Handler handler = new Handler();

	private void initTitlebar() {
		mTitlebar.leftButton.setVisibility(View.INVISIBLE);
		mTitlebar.backButton.setVisibility(View.VISIBLE);
		mTitlebar.rightIcon.setVisibility(View.INVISIBLE);
		mTitlebar.rightButton.setVisibility(View.INVISIBLE);
		mTitlebar.backButton.setOnClickListener(this);
		mTitlebar.titleText.setText(getString(R.string.okfree_drawing_cash));
	}

	EditText etAmountMoney;
	Button btClearMoneyAccount;

	LinearLayout llGetPkg;
	LinearLayout llCashTimeTips;
	LinearLayout llUnbindWechatTips;
	LinearLayout llDynInputArea;
	ScrollView slDrawCash;
	ImageView ivTipsHead;
	

	private AnimationDot mAnidot;

	private void initViews() {
		tvConfirmDrawCash = (TextView) findView(R.id.tv_confirm_drawing_cash);
		
		llCashTimeTips = (LinearLayout) findView(R.id.ll_cash_time_tips);
		tvCashTimeTips = (TextView) findView(R.id.tv_cash_time_tips);
		llUnbindWechatTips = (LinearLayout) findView(R.id.ll_unbind_wechat_tips);
		llDynInputArea = (LinearLayout) findView(R.id.ll_dyn_input_area);
		slDrawCash = (ScrollView) findView(R.id.sl_draw_cash);
		ivTipsHead = (ImageView) findView(R.id.iv_tips_head);
		btClearMoneyAccount = (Button) findView(R.id.bt_clear_money_account);
		mAnidot = (AnimationDot) findView(R.id.ad_draw_cash);

		llAmountMoney = (LinearLayout) findView(R.id.llAmouuntMoney);
		llAmountMoney.setOnClickListener(this);
		llGetPkg = (LinearLayout) findView(R.id.llGetPkg);
		etAmountMoney = (EditText) findView(R.id.etAmountMoney);
		tvCrystalCanUse = (TextView) findView(R.id.tvCrystalCanUse);
		tvWechatPkg = (TextView) findView(R.id.tvWechatPkg);

		llGetPkg.setOnClickListener(this);
		// The confirm row starts disabled and grey; only a status 2 reply in requestDrawCashInfo
		// enables it.
		llGetPkg.setEnabled(false);
		this.tvConfirmDrawCash.setTextColor(Color.parseColor("#a7a7a7"));

		btClearMoneyAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				etAmountMoney.setText("");
			}
		});

		etAmountMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the keyboard send action or a hardware Enter key-down. The key-up
				// of the same press fails this test and returns false.
				if ((actionId == EditorInfo.IME_ACTION_SEND) || ((event != null) 
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
					if (checkMoneyInput(etAmountMoney.getText().toString())) {
						setDrawingCash(true);
						drawCash();
					}
					etAmountMoney.clearFocus();
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(etAmountMoney.getWindowToken(), 0);
					}
					return true;
				}
				return false;
			}
		});
		etAmountMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The scroll is posted so it runs after layout has placed the field. It
					// scrolls only when the field's bottom plus 20 lies below the scroll view's
					// measured height: with bottom 900 and height 800 it calls scrollTo(0, 920).
					slDrawCash.post(new Runnable() {

						@Override
						public void run() {
							if ((etAmountMoney.getBottom() + 20) > slDrawCash
									.getMeasuredHeight())
								slDrawCash.scrollTo(0, etAmountMoney
										.getBottom() + 20);
						}

					});
				}
			}
		});
		
		etAmountMoney.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button appears only while there is text.
				btClearMoneyAccount
						.setVisibility((TextUtils.isEmpty(etAmountMoney
								.getText())) ? View.GONE : View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

	}

	/**
	 * The counter is incremented before it is compared. After drawCash resets it to 0, the first
	 * run sees 1 and fetches the balance; runs that see 3 or more fetch nothing.
	 */
	final void postDelayedUpdate() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				reTryCnt++;
				if (reTryCnt < 3)
					requestMyAsset();
			}
		}, 200);
	}

	private LinearLayout llAmountMoney;
	/**
	 * moneyNumber holds the last accepted amount that drawCash sends. moneyNumberServer is the
	 * balance set by requestMyAsset and stays 0 until that reply arrives, so until then every
	 * amount fails the balance check (balance 0, input 5 gives 0 < 5 and a rejection).
	 */
	private double moneyNumber;
	double moneyNumberServer;

	/**
	 * Double.valueOf throws on empty or non-numeric text, so a blank field takes the first
	 * rejection path. Each rejection shows a dialog, clears the field, zeroes moneyNumber and
	 * returns false. Example: "250" parses but fails the 1 to 200 range test, and "150" against a
	 * balance of 100 fails the balance test.
	 */
	private boolean checkMoneyInput(String moneyText) {
		try {
			moneyNumber = Double.valueOf(moneyText);
		} catch (NumberFormatException nfe) {
			showMessageDialog("输入有误，请重新输入");
			etAmountMoney.setText("");
			moneyNumber = 0;
			return false;
		}
		if (moneyNumber < 1 || moneyNumber > 200) {
			showMessageDialog("提现金额不低于1元，不高于200元，  请重新输入");
			etAmountMoney.setText("");
			moneyNumber = 0;
			return false;
		} else if (moneyNumberServer < moneyNumber) {
			showMessageDialog("输入超出可提现金额，请重新输入");
			etAmountMoney.setText("");
			moneyNumber = 0;
			return false;
		} else {
			return true;
		}
	}

	final void postUpdate() {
		handler.post(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	/**
	 * Builds a one-button dialog and shows it at once; no reference to it is kept.
	 */
	final void showMessageDialog(final String msg) {
		final MessageDialog dialog = new MessageDialog(mActivity);
		dialog.setButtonText("确定");
		dialog.setMessage(msg);
		dialog.show();
	}

	/**
	 * Set to true when the request is sent and back to false in its callback. While it is true,
	 * drawCash does nothing, although setDrawingCash can still turn the waiting look on.
	 */
	boolean getPkging = false;

	private void drawCash() {
		if (!getPkging) {
			getPkging = true;
			EventReporter.reportDrawCash(getActivity());
			// Every reply ends the waiting look. Success reloads the status and shows a toast;
			// failure shows the server msg as a bottom toast. Either way both counters reset and a
			// delayed balance refresh is scheduled.
			SessionStore.drawCash(new RequestCallback() {
				@Override
				public void onResult(boolean result, String msg, JSONObject json) {
					getPkging = false;
					setDrawingCash(false);
					if (result) {
						requestDrawCashInfo();
						Toast toast = ToastUtil.makeText(getActivity(), getResources().getString(R.string.have_pack_out_draw_cash), Toast.LENGTH_SHORT, 8);
						// The toast spans the width and is offset from the top by half the screen
						// height, e.g. 960 for a 1920-pixel screen.
						toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, CrystalApplication.getScreenHeight() / 2);
						toast.show();
					} else {
						ToastUtil.makeText(getActivity(), msg, Toast.LENGTH_SHORT, ToastUtil.BOTTOM).show();
					}

					reTryCntForGetMyAsset = 0;
					reTryCnt = 0;
					postUpdate();
					postDelayedUpdate();
				}
			}, "2", moneyNumber);
		}
	}

	/**
	 * onResume greys the row without calling setDrawingCash, so this re-applies the label that
	 * matches mIsDrawingCash.
	 */
	final void refreshConfirmText() {
		if (mIsDrawingCash) {
			tvConfirmDrawCash.setText(this.getResources().getString(
					R.string.wait_for_mins));
		} else {
			tvConfirmDrawCash.setText(getResources().getString(
					R.string.drawing_cash_msg_cash));
		}
	}

	private void startDrawingAnimation() {
		mAnidot.start();
	}

	private void stopDrawingAnimation() {
		mAnidot.stop();
	}

	protected String formatMoney(double money){
		return String.valueOf(NumberUtil.format(String.valueOf(money), 0));
	}

	// 调用我的钱包
	public void requestMyAsset() {
		final CrystalApplication application = CrystalApplication.getInstance();
		SessionStore.getMyAsset(new RequestCallback() {

			@Override
			public void onResult(boolean result, String msg, JSONObject json) {
				if (result) {
					try {

						double shownMoney = json.optDouble("can_use");
						moneyNumberServer = shownMoney;

						moneyNumberServer = application
								.getExchangeMoney(moneyNumberServer, 0) / 100;
						shownMoney = application.getExchangeMoney(shownMoney, 0);
						// The shown figure and moneyNumberServer are both divided by 100; the shown
						// one is floored at 0.
						shownMoney = shownMoney / 100;

						shownMoney = Math.max(0.0D, shownMoney);

						// The label resource is followed by the amount in bold orange markup,
						// which Html.fromHtml turns into styled text.
						String amount = getResources().getString(
								R.string.drawing_cash_crystal_left);
						amount = amount
								+ "<font color='#ff993d'><b>"
								+ formatMoney(shownMoney)
								+ "</b></font><font color='#000000'></font>";

						tvCrystalCanUse.setText(Html.fromHtml(amount));

					} catch (Exception e) {
						e.printStackTrace();
					}
					// A successful reply clears the failure count. Failures are counted, and
					// postUpdate is called only while fewer than 3 have occurred.
					reTryCntForGetMyAsset = 0;
				} else {
					reTryCntForGetMyAsset++;
					if (reTryCntForGetMyAsset < 3) {
						postUpdate();
					}
				}
			}
		});
	}

	public void requestDrawCashInfo() {
		SessionStore.getDrawCashInfo(new RequestCallback() {

					@Override
					public void onResult(boolean result, String msg,
							JSONObject json) {
						// Each reply first disables and greys the row and hides the input area, so
						// only the branches below show them again. Panels made visible earlier
						// stay visible unless status 2 hides them. Any status other than 0, 1 or 2
						// leaves the row disabled.
						llGetPkg.setEnabled(false);
						tvConfirmDrawCash.setTextColor(Color.parseColor("#a7a7a7"));
						llDynInputArea.setVisibility(View.GONE);
						if (result) {
							int status = json.optInt("status");
							String description = "";
							// Status 0 shows the server description with the time tip and the
							// input area, but the row stays disabled.
							if (status == 0) {
								description = json.optString("description");
								tvCashTimeTips.setText(description);
								llCashTimeTips.setVisibility(View.VISIBLE);
								ivTipsHead.setImageResource(R.drawable.icon_cash_time_tip);
								llDynInputArea.setVisibility(View.VISIBLE);
							} else if (status == 1) {
								description = json.optString("description");
								ivTipsHead
										.setImageResource(R.drawable.icon_cash_tips);
								llUnbindWechatTips.setVisibility(View.VISIBLE);
								// After 100 ms this aligns tvWechatPkg's bottom with the scroll
								// view's bottom: with bottom 1500 and height 800 it calls
								// scrollTo(0, 700).
								slDrawCash.postDelayed(new Runnable() {
									public void run() {
										slDrawCash.scrollTo(0, tvWechatPkg.getBottom() - slDrawCash.getHeight());
									}
								}, 100L);
							} else if (status == 2) {
								llDynInputArea.setVisibility(View.VISIBLE);
								llCashTimeTips.setVisibility(View.GONE);
								llUnbindWechatTips.setVisibility(View.GONE);
								llGetPkg.setEnabled(true);
								tvConfirmDrawCash.setTextColor(Color.parseColor("#3d3d3d"));
							}
						} else {
							// A failed status reply shows the unbind tips panel, the same panel
							// that status 1 shows.
							ivTipsHead
									.setImageResource(R.drawable.icon_cash_tips);
							llUnbindWechatTips.setVisibility(View.VISIBLE);
						}
					}

				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPageRoot = inflater.inflate(R.layout.my_asset, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		// The title bar and views are set up after super.onCreateView, on the layout just inflated
		// into mPageRoot.
		initTitlebar();

		initViews();
		mPageRoot.setOnClickListener(this);
		this.findView(2131165266).setOnClickListener(this);
		return mPageRoot;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Fetches the balance and status again and greys the row until the status reply decides
		// it. It then restores the label to match mIsDrawingCash.
		super.onResume();
		requestMyAsset();
		this.llGetPkg.setEnabled(false);
		this.tvConfirmDrawCash.setTextColor(Color.parseColor("#a7a7a7"));
		refreshConfirmText();
		requestDrawCashInfo();
	}

}
