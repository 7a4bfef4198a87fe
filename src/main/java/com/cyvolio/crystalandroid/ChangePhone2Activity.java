/*
 * Runs the second step of changing the bound phone number. The user types a new number, asks for
 * an SMS code, then submits it. The code from the "code" extra is sent with the new number and the
 * typed code to AppRestClient.getmodifyPhone. TextChange, one watcher shared by both fields, turns
 * the buttons on and off, while TimeCount disables the request button for 60 seconds and sets
 * IsTick so the watcher cannot re-enable it. On success the new number is saved under
 * Const.USER_PHONE and ChangePhoneResultActivity opens.
 */
package com.cyvolio.crystalandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.bean.CommonResp;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.constant.ErrCode;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.InputMethodUtil;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

import org.json.JSONObject;

public class ChangePhone2Activity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private EditText mAccountView;
	private View mClearAccountView;
	private EditText mVerificationView;
	private View mClearVerifiView;
	private Button mVerificationBtn;
	private View mAccountTipsView;
	private TextView mAccountTipsTv;
	private View mVerifiTipsView;
	private TextView mVerifiTipsTv;
	private Button mNextBtn;
	/**
	 * Created in initData and started only by setVerifiStatus(false, true) after a code request
	 * succeeds. It is cancelled in onDestroy.
	 */
	private TimeCount mMsmTimeCount;
	/**
	 * True while the countdown runs. It is set on each onTick and cleared in onFinish, and
	 * TextChange reads it before enabling the request button.
	 */
	private boolean IsTick = false;
	/**
	 * Read from the "code" extra in initData and passed as the first argument of getmodifyPhone.
	 */
	private String mOldCode;
	/**
	 * The code is stored under the key "code", which initData reads back into mOldCode.
	 */
	public static void startChangePhone2Activity(Context context, String code) {
		Intent intent = new Intent(context, ChangePhone2Activity.class);
		intent.putExtra("code", code);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.change_phone2);
		super.onCreate(savedInstanceState);
		// findView must run before setListener and initUI, because both use the view fields it
		// assigns.
		findView();
		setListener();
		initData();
		initUI();

	}

	private void initData() {
		mOldCode = getIntent().getStringExtra("code");
		// 60000 ms in 1000 ms steps, so the label counts down about once per second until
		// onFinish.
		mMsmTimeCount = new TimeCount(60000, 1000);
	}

	private void initUI() {
		mTitlebar.tvTitle.setText("更换手机号");
		mTitlebar.ivHeaderLeft.setVisibility(View.GONE);
		mTitlebar.tvHeaderLeft.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		TextWatcher change = new TextChange();
		mAccountView.addTextChangedListener(change);
		mVerificationView.addTextChangedListener(change);
		mClearAccountView.setOnClickListener(this);
		mClearVerifiView.setOnClickListener(this);
		mVerificationBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mAccountView.setOnFocusChangeListener(this);
		mVerificationView.setOnFocusChangeListener(this);
	}

	private void findView() {
		mAccountView = (EditText) findViewById(R.id.account_et);
		mClearAccountView = (View) findViewById(R.id.bt_clear_account);
		mVerificationView = (EditText) findViewById(R.id.verification_et);
		mClearVerifiView = (View) findViewById(R.id.bt_clear_verifi);
		mVerificationBtn = (Button) findViewById(R.id.verification_btn);
		mAccountTipsView = (View) findViewById(R.id.account_tips);
		mAccountTipsTv = (TextView) findViewById(R.id.account_tips_tv);
		mVerifiTipsView = (View) findViewById(R.id.verifi_tips);
		mVerifiTipsTv = (TextView) findViewById(R.id.verifi_tips_tv);
		mNextBtn = (Button) findViewById(R.id.ok_bind);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A clear button shows only while its field has focus and holds text; losing focus always
		// hides it.
		switch (v.getId()) {
		case R.id.account_et:
			if (hasFocus) {
				mClearAccountView
						.setVisibility(mAccountView.getText().toString()
								.length() > 0 ? View.VISIBLE : View.GONE);
			} else {
				mClearAccountView.setVisibility(View.GONE);
			}
			break;
		case R.id.verification_et:
			if (hasFocus) {
				mClearVerifiView
						.setVisibility(mVerificationView.getText().toString()
								.length() > 0 ? View.VISIBLE : View.GONE);
			} else {
				mClearVerifiView.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_clear_account:
			// Clearing the number also empties the code field.
			mAccountView.setText("");
			mVerificationView.setText("");
			break;
		case R.id.verification_btn:
			clickVerification();
			break;
		case R.id.bt_clear_verifi:
			mVerificationView.setText("");
			break;
		case R.id.ok_bind:
			clickChangePhone();
			break;
		}
	}
	
	/**
	 * Nothing is checked here: the Next button is enabled only while TextChange sees a valid
	 * number and a code of at least 4 characters.
	 */
	private void clickChangePhone(){
		ResponseCallback<CommonResp> callback = new ResponseCallback<CommonResp>(){
			@Override
			public void onSuccess(JSONObject response, CommonResp data) {
				super.onSuccess(response, data);
				if(data.isOK()){
					ReportUtil.reportUserBehavior(ReportActionId.HAND_MODIFY_PHONE_SUCC);
					// The number is read from the field again when the response arrives, and it
					// becomes the stored current phone shown by the other change-phone screens.
					PreferenceHelper.getInstance().setString(Const.USER_PHONE, mAccountView.getText().toString());
					ChangePhoneResultActivity.startChangePhoneResultActivity(ChangePhone2Activity.this);
				} else {
					// A rejected change shows the server's description under the code field and
					// hides any number tip.
					mAccountTipsView.setVisibility(View.GONE);
					mVerifiTipsView.setVisibility(View.VISIBLE);
					mVerifiTipsTv.setText(data.getReturnDesc());
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				// Network failure only shows a toast and leaves the tips and buttons as they were.
				showToast(R.string.net_error_try_later);
			}
		};
		AppRestClient.getmodifyPhone(mOldCode, mAccountView.getText().toString(), mVerificationView.getText().toString(), callback);
	}

	private void clickVerification() {
		String phoneNumber = mAccountView.getText().toString();
		// Empty or invalid numbers are ignored silently, with no tip.
		if (!phoneNumber.equals("") && InputMethodUtil.isPhoneNumber(phoneNumber)) {
			String oldNumber = PreferenceHelper.getInstance().getString(Const.USER_PHONE, "");
			// Entering the stored number shows an account tip and sends no request.
			if(phoneNumber.equals(oldNumber)){
				mVerifiTipsView.setVisibility(View.GONE);
				mAccountTipsView.setVisibility(View.VISIBLE);
				mAccountTipsTv.setText("该手机号与当前绑定手机号相同");
			} else {
				// Disables the button and shows the fetching label until getApplyCode's response
				// sets the next state.
				setVerifiStatus(true, false);
				// Requests the code with type Const.TYPE_MMS and check flag 1.
				getApplyCode(phoneNumber, Const.TYPE_MMS, 1);
			}
		}
	}

	/**
	 * Recomputes the state from the current contents of both fields, whichever field changed; the
	 * CharSequence argument is not used.
	 */
	private class TextChange implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			boolean isPhone = InputMethodUtil.isPhoneNumber(mAccountView
					.getText().toString());
			// For example, "123" keeps Next disabled, while "1234" enables it if the number is
			// also valid.
			boolean isVerify = mVerificationView.getText().toString().length() >= 4;
			if (isPhone) {
				// During the countdown a valid number leaves the request button disabled; an
				// invalid number always disables it.
				if (!IsTick) {
					mVerificationBtn.setEnabled(true);
				}
			} else {
				mVerificationBtn.setEnabled(false);
			}
			if (isPhone && isVerify) {
				mNextBtn.setEnabled(true);
			} else {
				mNextBtn.setEnabled(false);
			}
			// Only the focused field's clear button is updated, and typing there hides that
			// field's tip.
			if (getCurrentFocus() == mAccountView) {
				mClearAccountView
						.setVisibility(mAccountView.getText().toString()
								.length() > 0 ? View.VISIBLE : View.GONE);
				mAccountTipsView.setVisibility(View.GONE);
			}
			if (getCurrentFocus() == mVerificationView) {
				mClearVerifiView
						.setVisibility(mVerificationView.getText().toString()
								.length() > 0 ? View.VISIBLE : View.GONE);
				mVerifiTipsView.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	protected void onDestroy() {
		// Cancelled so no further onTick or onFinish touches the views of a destroyed activity.
		mMsmTimeCount.cancel();
		super.onDestroy();
	}

	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mVerificationBtn.setEnabled(false);
			// Integer division: 45300 ms remaining shows 45.
			mVerificationBtn.setText(millisUntilFinished / 1000 + "秒后重试");
			IsTick = true;
		}

		@Override
		public void onFinish() {
			IsTick = false;
			mVerificationBtn.setText("重新发送");
			mVerificationBtn.setEnabled(true);
		}

	}

	/**
	 * isTick takes priority and starts the countdown, ignoring isObtain. Otherwise the button is
	 * disabled with the fetching or resend label. After (false, false) it is enabled again only
	 * when text changes and TextChange finds a valid number with no countdown running.
	 */
	private void setVerifiStatus(boolean isObtain, boolean isTick) {
		if (isTick) {
			mMsmTimeCount.start();
		} else {
			if (isObtain) {
				mVerificationBtn.setEnabled(false);
				mVerificationBtn.setText("获取中");
			} else {
				mVerificationBtn.setEnabled(false);
				mVerificationBtn.setText("重新发送");
			}
		}
	}

	protected void getApplyCode(String phoneNumber, int type, int check) {
		AppRestClient.getApplyCode(phoneNumber, type, check,
				new ResponseCallback<CommonResp>() {
					@Override
					public void onSuccess(JSONObject response, CommonResp data) {
						super.onSuccess(response, data);
						if (data.isOK()) {
							// Success starts the 60-second countdown; the button stays disabled
							// throughout.
							setVerifiStatus(false, true);
						} else {
							// This error code gets a fixed "enter a correct phone number" tip; any
							// other rejection shows the server's description instead.
							if (data.returnCode == ErrCode.WHITE_FAIL_OLDPRIVILEGE) {
								setVerifiStatus(false, false);
								mVerifiTipsView.setVisibility(View.GONE);
								mAccountTipsView.setVisibility(View.VISIBLE);
								mAccountTipsTv.setText("请输入正确的手机号码");
							} else {
								setVerifiStatus(false, false);
								mVerifiTipsView.setVisibility(View.GONE);
								mAccountTipsView.setVisibility(View.VISIBLE);
								mAccountTipsTv.setText(data.getReturnDesc());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						showToast(R.string.net_error_try_later);
						// The button stays disabled after a network failure until the user edits a
						// field.
						setVerifiStatus(false, false);
					}
				});
	}
	@Override
	public void finish() {
		super.finish();
		CrystalApplication.getInstance().finishChangePhoneActivity();
	}
}
