/*
 * First step of changing the bound phone: the user proves control of the current number, read from
 * preferences, with a verification code before moving on. Asking for a code disables the button
 * and shows "获取中". A successful request starts a 60-second countdown on the same button, while a
 * refused or failed one re-enables it as "重新发送". Typing at least four characters enables the next
 * button, which checks the code with the server and, when it is accepted, opens
 * ChangePhone2Activity with that code. Finishing this screen also calls the application's
 * finishChangePhoneActivity.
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
import com.cyvolio.crystalandroid.dialog.XLOneButtonDialog;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

import org.json.JSONObject;

public class ChangePhone1Activity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{
	private EditText mVerificationView;
	private View mClearVerifiView;
	private Button mVerificationBtn;
	private View mTips;
	private TextView mTipsTv;
	/**
	 * Created once in initData and cancelled in onDestroy; while it ticks, it controls the
	 * button's text and enabled state.
	 */
	private TimeCount mMsmTimeCount;
	private String mPhone;
	private Button mNextBtn;
	private TextView mBindPhoneTv;

	public static void startChangePhone1Activity(Context context) {
		Intent i = new Intent(context, ChangePhone1Activity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.change_phone1);
		super.onCreate(savedInstanceState);
		findView();
		setListener();
		initData();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initData() {
		// 60000 ms in 1000 ms steps gives about sixty label updates before onFinish re-enables the
		// button.
		mMsmTimeCount = new TimeCount(60000L, 1000);
		
		// The number shown here is also the one sent in both the code request and the code check.
		mPhone = PreferenceHelper.getInstance().getString(Const.USER_PHONE, "");
		mBindPhoneTv.setText(getString(R.string.bind_phone_tv, mPhone));
	}
	private void initUI() {
		mTitlebar.tvTitle.setText("更换手机号");
		mTitlebar.ivHeaderLeft.setVisibility(View.GONE);
		mTitlebar.tvHeaderLeft.setVisibility(View.VISIBLE);
	}
	private void setListener() {
		mClearVerifiView.setOnClickListener(this);
		mVerificationBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		TextWatcher watcher = new TextChange();
		mVerificationView.addTextChangedListener(watcher);
		mVerificationView.setOnFocusChangeListener(this);
	}
	private void findView() {
		mBindPhoneTv = (TextView) findViewById(R.id.bind_phone_tv);
		mVerificationView = (EditText) findViewById(R.id.verification_et);
		mClearVerifiView = findViewById(R.id.bt_clear_verifi);
		mVerificationBtn = (Button) findViewById(R.id.verification_btn);
		mTips = findViewById(R.id.account_tips);
		mTipsTv = (TextView) findViewById(R.id.account_tips_tv);
		mNextBtn = (Button) findViewById(R.id.ok_bind);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.verification_et:
			if (hasFocus) {
				// On focus the clear button appears only if the field has text; losing focus
				// always hides it.
				mClearVerifiView.setVisibility(mVerificationView.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
			} else {
				mClearVerifiView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verification_btn:
			clickVerification();
			break;
		case R.id.bt_clear_verifi:
			clearVerification();
			break;
		case R.id.ok_bind:
			gotocheckPhone(mPhone, mVerificationView.getText().toString());
			break;
		default:
			break;
		}
	}
	
	/**
	 * isTicking takes precedence: when it is true only the countdown starts and isObtaining is
	 * ignored. Otherwise isObtaining chooses between the disabled "获取中" state and the re-enabled
	 * retry state. Callers pass (true,false) before the request, (false,true) on success and
	 * (false,false) on refusal or network failure.
	 */
	private void setVerifiStatus(boolean isObtaining, boolean isTicking) {
		if (isTicking) {
			mMsmTimeCount.start();
		} else {
			if (isObtaining) {
				mVerificationBtn.setEnabled(false);
				mVerificationBtn.setText("获取中");
			} else {
				// request failed: let the user ask for a new code
				mVerificationBtn.setEnabled(true);
				mVerificationBtn.setText("重新发送");
			}
		}
	}
	
	class TextChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The next button needs at least four characters: "123" leaves it disabled, "1234"
			// enables it. Longer input is not cut off here.
			if (mVerificationView.getText().toString().length() >= 4) {
				mNextBtn.setEnabled(true);
			} else {
				mNextBtn.setEnabled(false);
			}
			mClearVerifiView.setVisibility(
					mVerificationView.getText().toString().length() > 0 ? View.VISIBLE
							: View.GONE);
			// Any edit hides the server error shown after a rejected check, so an old message does
			// not remain beside a new code.
			mTips.setVisibility(View.GONE);
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from updating the button of a destroyed screen.
		mMsmTimeCount.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Uses the same label as a failed request, so the user can ask again once the minute
			// is over.
			mVerificationBtn.setText("重新发送");
			mVerificationBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mVerificationBtn.setEnabled(false);
			// Integer division truncates, so 59999 ms left shows "59秒后重试".
			mVerificationBtn.setText((millisUntilFinished / 1000) + "秒后重试");
		}
	}
	
	/**
	 * A rejected code shows the server's description in the inline tips rather than a dialog. A
	 * network failure only shows a toast and leaves the tips unchanged.
	 */
	private void gotocheckPhone(String phone, String code) {
		AppRestClient.getcheckCode(phone, code, new ResponseCallback<CommonResp>() {
			@Override
			public void onSuccess(JSONObject json, CommonResp response) {
				super.onSuccess(json, response);
				if (response.isOK()) {
					// The code passed on is read from the field when the response arrives.
					ChangePhone2Activity.startChangePhone2Activity(ChangePhone1Activity.this, mVerificationView.getText().toString());
				} else {
					mTips.setVisibility(View.VISIBLE);
					mTipsTv.setText(response.getReturnDesc());
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				showToast(R.string.net_error_try_later);
			}
		});
	}
	
	/**
	 * The button is disabled before the request is sent, so repeated taps cannot start a second
	 * request while one is pending.
	 */
	private void clickVerification() {
		setVerifiStatus(true, false);
		getApplyCode(Const.TYPE_MMS, 0);
	}

	private void clearVerification() {
		mVerificationView.setText("");
	}
	
	@Override
	public void finish() {
		// Runs for every finish of this screen, including one triggered by the back key, after the
		// base finish completes.
		super.finish();
		CrystalApplication.getInstance().finishChangePhoneActivity();
	}
	
	protected void getApplyCode(final int type, int check) {
		AppRestClient.getApplyCode(mPhone,type, check,
				new ResponseCallback<CommonResp>() {
					@Override
					public void onSuccess(JSONObject json, CommonResp response) {
						super.onSuccess(json, response);
						if (response.isOK()) {
							// Only an accepted request starts the countdown; until the first tick
							// the button stays disabled from the "获取中" state.
							setVerifiStatus(false, true);
						} else {
							XLOneButtonDialog.showDialog(ChangePhone1Activity.this,
									response.getReturnDesc());
							setVerifiStatus(false, false);
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						showToast(R.string.net_error_try_later);
						setVerifiStatus(false, false);
					}
				});
	}

}
