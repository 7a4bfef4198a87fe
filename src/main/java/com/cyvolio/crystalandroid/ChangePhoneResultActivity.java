/*
 * Confirms a finished phone change by showing the number stored under Const.USER_PHONE.
 * ChangePhone2Activity saves that number just before opening this screen. The screen has no active
 * controls, and finishing it also calls the application's finishChangePhoneActivity.
 */
package com.cyvolio.crystalandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

public class ChangePhoneResultActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mPhoneTips;

	public static void startChangePhoneResultActivity(Context context) {
		Intent intent = new Intent(context, ChangePhoneResultActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.change_phone_result);
		super.onCreate(savedInstanceState);
		findView();
		setListener();
		initUI();

	}

	private void initUI() {
		mTitlebar.tvTitle.setText("绑定手机号");
		// Reads the preference when the screen is created, so it shows the number saved just
		// before launch; an empty default shows only the label.
		mPhoneTips
				.setText("当前绑定手机号为  "
						+ PreferenceHelper.getInstance().getString(
								Const.USER_PHONE, ""));
	}

	private void setListener() {

	}

	private void findView() {
		mPhoneTips = (TextView) findViewById(R.id.phone_tips);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// No view registers this activity as its click listener, so no case is handled.
		switch (v.getId()) {
		}
	}

	@Override
	public void finish() {
		super.finish();
		CrystalApplication.getInstance().finishChangePhoneActivity();
	}
}
