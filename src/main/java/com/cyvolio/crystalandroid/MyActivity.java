/*
 * Shows the user's profile tab: nickname, id and avatar read from preferences, a badge for unread
 * system messages, and rows that open the account, about, feedback, message and record screens.
 * onCreate sets the layout, looks up the views, then attaches this activity as click listener and
 * fills the views, so initViews must run before setListeners and refreshViews. The views are
 * filled only on creation, so preference changes made elsewhere appear only once the activity is
 * created again.
 */
package com.cyvolio.crystalandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.DipPixelUtil;
import com.cyvolio.crystalandroid.util.NetHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

public class MyActivity extends BaseActivity implements View.OnClickListener {

	private PreferenceHelper pref = PreferenceHelper.getInstance();

	private RelativeLayout rlAbout;
	private RelativeLayout rlFeedback;
	private RelativeLayout rlSystemMsg;
	private ImageView ivSettingSystemMsgNew;
	private RelativeLayout llSetttingMyAccount;
	private ImageView ivMyHead;
	private TextView tvMyName;
	private TextView tvXlId;

	/**
	 * 设置标题栏
	 */
	private void setupTitlebar() {
		mTitlebar.ivHeaderLeft.setVisibility(View.INVISIBLE);
		mTitlebar.tvTitle.setText(getString(R.string.title_name_for_tab_my));
	}

	private void initViews() {
		rlAbout = (RelativeLayout) findViewById(R.id.rl_setting_about);
		rlFeedback = (RelativeLayout) findViewById(R.id.rl_setting_feedback);
		rlSystemMsg = (RelativeLayout) findViewById(R.id.rl_setting_system_msg);
		ivSettingSystemMsgNew = (ImageView) findViewById(R.id.setting_system_msg_new);
		llSetttingMyAccount = (RelativeLayout) findViewById(R.id.ll_setting_my_account);
		ivMyHead = (ImageView) findViewById(R.id.ivMyHead);
		tvMyName = (TextView) findViewById(R.id.tvMyName);
		tvXlId = (TextView) findViewById(R.id.tvXlId);
	}

	private void setListeners() {
		rlAbout.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlSystemMsg.setOnClickListener(this);
		llSetttingMyAccount.setOnClickListener(this);
		findViewById(R.id.tv_setting_my_crystal_records).setOnClickListener(this);
	}

	private void refreshViews() {
		// The MSG_NEW flag drives the badge; with no stored value it defaults to false and the
		// badge is removed from the layout.
		if (pref.getBoolean(Const.MSG_NEW, false)) {
			ivSettingSystemMsgNew.setVisibility(View.VISIBLE);
		} else {
			ivSettingSystemMsgNew.setVisibility(View.GONE);
		}

		tvMyName.setText(
				PreferenceHelper.getInstance().getString(Const.NICK_NAME, "unknow"));
		// The stored id, or "unknow" when absent, is substituted into the setting_xlid format
		// string.
		tvXlId.setText(String.format(
				getString(R.string.setting_xlid),
				String.valueOf(PreferenceHelper.getInstance().getString(Const.USER_MID, "unknow"))));

		// The default head is set as background so that picture shows behind whatever the image
		// loader puts in front of it.
		ivMyHead.setBackgroundResource(R.drawable.default_head);
		
		// Images are scaled to the view's exact size and drawn by RoundedBitmapDisplayer with a
		// radius converted from 0 dip, which is 0 pixels.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(DipPixelUtil.dip2px(this, 0.0F)))
		.build();
		ImageLoader.getInstance().displayImage(PreferenceHelper.getInstance().
				getString(Const.IMG_URL, "drawable://" + R.drawable.default_head), 
				ivMyHead, options);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.ll_setting_my_account:
			intent.setClass(this, MyAccountActivity.class);
			this.startActivity(intent);
			break;
		case R.id.rl_setting_about:
			intent.setClass(this, SettingAboutActivity.class);
			this.startActivity(intent);
			break;
		case R.id.rl_setting_feedback:
			// The feedback screen opens only when a network is available; otherwise a toast shows
			// and the switch exits.
			if (!NetHelper.isNetworkAvailable(this)) {
				showToast("网络已经断开");
				break;
			}
			intent.setClass(this, SettingFeedbackActivity.class);
			this.startActivity(intent);
			break;
		case R.id.rl_setting_system_msg:
			// Opening messages hides the badge and saves MSG_NEW as false, so it stays hidden on
			// later refreshViews calls until something sets the flag again.
			ivSettingSystemMsgNew.setVisibility(View.GONE);
			pref.setBoolean(Const.MSG_NEW, false);
			intent.setClass(this, SettingSystemMsgActivity.class);
			this.startActivity(intent);
			break;
		case R.id.tv_setting_my_crystal_records:// 查看晶片记录
			CrystalRecordActivity.start(this, CrystalRecordActivity.FILTER_ALL);
			ReportUtil.reportAssertio(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView( R.layout.setting );
		super.onCreate( savedInstanceState );
		initViews();
		setupTitlebar();
		setListeners();
		refreshViews();
	}
}
