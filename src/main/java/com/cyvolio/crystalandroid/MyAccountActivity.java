/*
 * Shows the signed-in account's ID, account name, phone, nickname and avatar from stored
 * preferences, and handles sign-out and the jump to the phone change screen. Views are bound once
 * in onCreate. Each onResume refills them from PreferenceHelper and fires a privilege request
 * whose reply only rewrites those preferences. Sign-out goes through a reusable confirm dialog
 * whose confirm button clears notifications, drops the device token, logs out and restarts at
 * LoginActivity.
 */
package com.cyvolio.crystalandroid;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.bean.DeviceTokenResp;
import com.cyvolio.crystalandroid.bean.PriviledgeResp;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.constant.ErrCode;
import com.cyvolio.crystalandroid.dialog.NoTitleTwoButtonDialog;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.ImageDownLoader;
import com.cyvolio.crystalandroid.util.LoginHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.util.XLLog;
import com.cyvolio.redcrystalandroid.R;

import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvMid;
	private TextView tvXlAccount;
	private TextView tvPhone;
	private TextView tvMyName;
	private ImageView ivMyHead;
	private LinearLayout llSetttingExit;
	private View mPhoneView;
	/**
	 * Shared preference store; every displayed value is read from it, and the privilege reply
	 * writes back into it.
	 */
	private PreferenceHelper pref = PreferenceHelper.getInstance();
	/**
	 * Built on first use in showExitDialog and set back to null after a confirmed sign-out.
	 */
	private NoTitleTwoButtonDialog exitConfirm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_account);
		super.onCreate(savedInstanceState);

		bingdingTitleUI();

		bingdingUI();
		
		bindingEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}


	private void bingdingTitleUI() {
		mTitlebar.llFinish.setVisibility(View.INVISIBLE);
		mTitlebar.tvTitle.setText(getString(R.string.my_account_title));

	}

	private void bingdingUI() {
		llSetttingExit = (LinearLayout) findViewById(R.id.ll_settting_exit); // 退出登录
		mPhoneView = findViewById(R.id.rl_phone);
		tvMid = (TextView) findViewById(R.id.tvMid);
		tvXlAccount = (TextView) findViewById(R.id.tvXlAccount);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvMyName = (TextView) findViewById(R.id.tvMyName);
		ivMyHead = (ImageView) findViewById(R.id.ivMyHead);
		
		// Only for WeChat sign-ins, the account row and its divider are hidden, the nickname label
		// changes and the avatar comes from the stored image URL. It is taken first from the
		// downloader's cache and otherwise downloaded; with an empty URL nothing is loaded.
		if(pref.getString(Const.LOGIN_FROM, "").equals(Const.LOGIN_FROM_WX)) {
			findViewById(R.id.rl_xl_account).setVisibility(View.GONE);
			findViewById(R.id.account_line).setVisibility(View.GONE);
			((TextView) findViewById(R.id.account_nickname_tv)).setText("微信昵称");
			final ImageDownLoader mImageDownLoader = new ImageDownLoader(this);
			final String user_head = pref.getString(Const.IMG_URL, "");
			// showCacheBitmap runs twice here, once to test for a cached image and once to set it.
			if (!TextUtils.isEmpty(user_head)&& mImageDownLoader.showCacheBitmap(user_head) != null) {
				ivMyHead.setImageBitmap(mImageDownLoader.showCacheBitmap(user_head));
			} else if (!TextUtils.isEmpty(user_head)) {
				mImageDownLoader.downloadImage(user_head, new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						// A failed download gives null and leaves the current image in place.
						if (bitmap != null)
							ivMyHead.setImageBitmap(bitmap);
					}
				});
			}
		}
	}
	
	private void bindingEvent() {
		llSetttingExit.setOnClickListener(this);
		mPhoneView.setOnClickListener(this);
	}

	private void getData() {
		// The request is asynchronous, so the lines below show the values stored so far; the
		// values it saves appear on the next resume.
		loadUserInfo();
		tvPhone.setText(pref.getString(Const.USER_PHONE, "--"));
		tvMid.setText(pref.getString(Const.USER_MID, "--"));
		tvMyName.setText(PreferenceHelper.getInstance().getString(
				Const.NICK_NAME, "--"));
		tvXlAccount.setText(PreferenceHelper.getInstance().getString(Const.USER_ACCOUNT, "--"));
		// This sets the background, so an avatar set as the image bitmap for WeChat sign-ins is
		// drawn on top of it.
		ivMyHead.setBackgroundResource(R.drawable.my_header_logo);
	}

	
	private void loadUserInfo(){
		AppRestClient.privilege(new ResponseCallback<PriviledgeResp>(CrystalApplication.getInstance()) {
			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				super.onFailure(statusCode, throwable);
			}
			
			@Override
			public void onSuccess(JSONObject response, PriviledgeResp priviledgeResp) {
				super.onSuccess(response, priviledgeResp);
				// Preferences change only on an OK return code; on failure or any other code the
				// old values stay.
				if(priviledgeResp.returnCode == ErrCode.OK){
					pref.setString(Const.USER_MID, priviledgeResp.getMid());  // 更新迅雷ID
					pref.setString(Const.USER_PHONE, priviledgeResp.getPhone()); // 更新手机号码
					pref.setInt(Const.USER_CHECK_PHONE,  priviledgeResp.getChk_phone()); // 更新绑定手机检测

				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_phone:
			ChangePhoneActivity.startChangePhoneActivity(this);
			break;
		case R.id.ll_settting_exit: // 退出登录
			showExitDialog();
			break;
		default:
			break;
		}

	}


	private void showExitDialog() {
		// Reusing the dialog while it exists keeps repeated taps from stacking dialogs, though
		// both listeners are replaced on every call.
		if(exitConfirm == null){
			exitConfirm = new NoTitleTwoButtonDialog(this);
		}
	
	    String content = "是否退出当前帐号？";
	    exitConfirm.setContent(content);
		exitConfirm.setRightBtnListener(new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Order: report and dismiss, end the analytics session, ask the server to drop the
				// device token for the stored user ID, clear all notifications, log out, close all
				// activities and then open LoginActivity.
				ReportUtil.reportAccoutClickLogout(MyAccountActivity.this);
				dialog.dismiss();
				MobclickAgent.onKillProcess(MyAccountActivity.this);
				final String	user_id = PreferenceHelper.getInstance().getString(Const.USER_ID, "");
				removeDeviceToken(PreferenceHelper.getInstance().getString(Const.USER_ID, ""));
				
				NotificationManager notiManager =(NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				notiManager.cancelAll();
				LoginHelper.getInstance().logout(10);
				CrystalApplication.getInstance().finishAllActivity();

				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(MyAccountActivity.this,LoginActivity.class);
				startActivity(i);
				
				// Clearing the field means the next sign-out prompt builds a fresh dialog.
				exitConfirm = null;
			}
		});
		exitConfirm.setLeftBtnListener(new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The check keeps show from running again on a dialog already on screen.
		if(!exitConfirm.isShowing()) {
			exitConfirm.show();
		}
	}
	
	private void removeDeviceToken(String userid){
		// A fixed version of 1 is sent with the user ID; the reply is not acted on, and failures
		// are only logged.
		int version = 1 ;
		AppRestClient.removeDeviceToken(version,userid, new ResponseCallback<DeviceTokenResp>(
				CrystalApplication.getInstance()) {
			@Override
			public void onSuccess(JSONObject response,
					DeviceTokenResp deviceTokenResp) {
				deviceTokenResp.isOK();
			}
			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				XLLog.e(TAG, throwable.toString());
			}
		});
		
	}
}
