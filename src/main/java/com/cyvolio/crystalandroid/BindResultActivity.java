/*
 * Shows the outcome of a phone binding, reading the account and phone from preferences. For a
 * login recorded as LOGIN_FROM_WX, the account row is relabelled and shows the nickname instead.
 * The screen cannot be left backwards: the back key is ignored, the header's left icon is hidden
 * and its click listener cleared. The only exit is the button that opens the main screen.
 */
package com.cyvolio.crystalandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

public class BindResultActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mPhoneView;
	private TextView mAccountView;
	private TextView mAccountNameView;
	private View mGotoView;

	public static void startBindResultActivity(Context context) {
		Intent i = new Intent(context, BindResultActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bind_phone_result);
		super.onCreate(savedInstanceState);
		ReportUtil.reportUserBehavior(ReportActionId.HAND_REGISTER_BIND_SUCC);
		findView();
		setListener();
		initUI();
	}

	private void initUI() {
		mAccountView.setText(PreferenceHelper.getInstance().getString(
				Const.USER_ACCOUNT, ""));
		mPhoneView.setText(PreferenceHelper.getInstance().getString(
				Const.USER_PHONE, ""));
		mTitlebar.tvTitle.setText("提示");
		mTitlebar.ivHeaderLeft.setVisibility(View.GONE);
		
		// When the stored source equals LOGIN_FROM_WX, the account text set above is overwritten
		// with the nickname; otherwise it stays.
		if (PreferenceHelper.getInstance().getString(Const.LOGIN_FROM, "")
				.equals(Const.LOGIN_FROM_WX)) {
			mAccountNameView.setText("微信昵称:");
			mAccountView.setText(PreferenceHelper.getInstance().getString(
					Const.NICK_NAME, ""));
		}
	}

	private void setListener() {
		mGotoView.setOnClickListener(this);
		// Clearing the listener, together with hiding the icon, leaves the header with no way
		// back.
		mTitlebar.llHeaderLeft.setOnClickListener(null);
	}

	private void findView() {
		
		mAccountNameView = (TextView) findViewById(R.id.account_name);
		mAccountView = (TextView) findViewById(R.id.account_tv);
		mPhoneView = (TextView) findViewById(R.id.phone_tv);
		mGotoView = findViewById(R.id.goto_btn);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Swallowing the back key stops the user from returning to the bind screen after a
		// completed bind; leaving goes only through goto_btn.
		return;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goto_btn:
			// The main screen is opened with false, and this screen is not finished here.
			MainActivity.startActivity(this, false);
			break;
		default:
			break;
		}
	}
}
