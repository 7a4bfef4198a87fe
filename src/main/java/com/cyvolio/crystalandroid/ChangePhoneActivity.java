/*
 * Shows the stored phone number and lets the user start changing it. The Const.USER_CHECK_PHONE
 * preference decides whether the change button is enabled and which tip is shown. Clicking the
 * enabled button reports HAND_MODIFY_PHONE and opens ChangePhone1Activity.
 */
package com.cyvolio.crystalandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

	private TextView mPhoneView;
	private Button mChangePhoneView;
	private TextView mTips;

	public static void startChangePhoneActivity(Context context) {
		Intent intent = new Intent(context, ChangePhoneActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.change_phone);
		super.onCreate(savedInstanceState);
		findView();
		setListener();
		initUI();

	}

	private void initUI() {
		mTitlebar.tvTitle.setText("绑定手机号");
		mPhoneView
				.setText("当前手机号： "
						+ PreferenceHelper.getInstance().getString(
								Const.USER_PHONE, ""));
		// A missing preference reads as 0, which takes the disabled branch.
		int flag = PreferenceHelper.getInstance().getInt(
				Const.USER_CHECK_PHONE, 0);
		// Any positive value allows the change and shows a three-month warning. Zero or a negative
		// value disables the button and explains that the number was bound less than three months
		// ago.
		if (flag > 0) {
			mTips.setText("重新绑定成功后三个月内不能解绑");
			mChangePhoneView.setEnabled(true);
		} else {
			mTips.setText("该手机号距离上次绑定不足三个月，不能解绑");
			mChangePhoneView.setEnabled(false);
		}
	}

	private void setListener() {
		mChangePhoneView.setOnClickListener(this);
	}

	private void findView() {
		mPhoneView = (TextView) findViewById(R.id.phone_tv);
		mChangePhoneView = (Button) findViewById(R.id.goto_btn);
		mTips = (TextView) findViewById(R.id.tips_tv);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goto_btn:
			// Reported before navigating, so each click is counted once it opens the next step.
			statChangePhone();
			ChangePhone1Activity.startChangePhone1Activity(this);
			break;
		}
	}
	
	private void statChangePhone() {
		ReportUtil.reportUserBehavior(ReportActionId.HAND_MODIFY_PHONE);
	}
}
