/*
 * Shows a money amount passed as an intent extra, formatted with two decimals and a ￥ prefix, on a
 * screen whose title bar offers a finish action. Tapping the confirm row opens ShareAssertActivity
 * with the image URL and remark and reports the click. The four-argument starter supplies the
 * image URL and remark; the two-argument one leaves them absent, so getData reads null for both.
 */
package com.cyvolio.crystalandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.redcrystalandroid.R;

import java.text.DecimalFormat;

public class WechatPackageActivity extends BaseActivity implements View.OnClickListener {
	private String money;
	private TextView tvMoneyNumber;
	private LinearLayout llConfirm;
	private String mImgUrl;
	private String mRemark;
	/**
	 * Puts only the amount; imgUrl and remark stay unset, so ShareAssertActivity later receives
	 * nulls.
	 */
	public static void startActivity(Context context, double moneyNumber) {
		
		Intent intent = new Intent(context, WechatPackageActivity.class);
		intent.putExtra("moneyNumber", moneyNumber);
		context.startActivity(intent);
	}
	public static void startActivity(Context context, double moneyNumber, String img_url, String remark) {
		Intent intent = new Intent(context, WechatPackageActivity.class);
		intent.putExtra("moneyNumber", moneyNumber);
		intent.putExtra("imgUrl", img_url);
		intent.putExtra("remark", remark);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wechat_pkg_success);
		super.onCreate(savedInstanceState);
		// getData has to run before bingdingUI, because bingdingUI puts the already formatted
		// money string into tvMoneyNumber.
		getData();
		bingdingTitleUI();
		
		bingdingUI();
		getData();
	}
	
	private void bingdingTitleUI(){
		mTitlebar.llHeaderLeft.setVisibility(View.GONE);
		mTitlebar.llFinish.setVisibility(View.VISIBLE);
		mTitlebar.llFinish.setOnClickListener(this);
		mTitlebar.tvHeaderRight.setVisibility(View.VISIBLE);
		mTitlebar.tvHeaderRight.setText("完成");
		mTitlebar.tvTitle.setText(getString(R.string.wechat_pkg_title));	
	}
	private void bingdingUI(){
		llConfirm = (LinearLayout) findViewById(R.id.ll_confirm);
		llConfirm.setOnClickListener(this);
		tvMoneyNumber = (TextView) findViewById(R.id.tv_money_number);
		tvMoneyNumber.setText(money);
	}
	private void getData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getDouble returns 0.0 when the key is missing, which would display "￥0.00"; both
		// starters always put this key.
		double moneyNumber = bundle.getDouble("moneyNumber");
		// "0.00" always gives two decimals and a leading zero: 12.5 becomes "12.50", 0.5 becomes
		// "0.50" and 0 becomes "0.00".
		DecimalFormat df = new DecimalFormat("0.00");
		money = df.format(moneyNumber);
		money = "￥" + money;	
		mImgUrl = bundle.getString("imgUrl");
		mRemark = bundle.getString("remark");
	}
	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id; the title bar's finish view and the confirm row both
		// use this listener.
		switch (v.getId()) {
		case R.id.setting_header_finish:
			finish();
			break;
		case R.id.ll_confirm:
			// The confirm row does not finish this activity, so the user returns here after
			// sharing.
			ShareAssertActivity.startActivity(WechatPackageActivity.this,mImgUrl,mRemark);
			ReportUtil.reportUserBehavior(ReportActionId.HAND_CLICK_TIXIAN_SHARE);
			break;
		default:
			break;
		}
	}
}
