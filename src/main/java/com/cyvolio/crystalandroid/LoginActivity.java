/*
 * Logs in with account and password through the member SDK, then enters the right screen. A
 * successful login stores the login info and the encrypted password, then fetches the user's
 * privilege with AppRestClient. Whether that request succeeds or fails, enter() then picks the
 * next screen: the new-version page after an update, the key-client page for key clients,
 * otherwise the main screen. The waiting dialog shown before the SDK call is dismissed only on the
 * error path or in enter(). Finishing at the end keeps this screen out of the back stack.
 */
package com.cyvolio.crystalandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cyvolio.common.member.XLHspeedCapacity;
import com.cyvolio.common.member.XLLixianCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.bean.PriviledgeResp;
import com.cyvolio.crystalandroid.config.GlobalConfig;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.AppInfoUtil;
import com.cyvolio.crystalandroid.util.DES3Utils;
import com.cyvolio.crystalandroid.util.LoginHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.util.UmengHelper;
import com.cyvolio.redcrystalandroid.R;

import org.json.JSONObject;

import java.util.List;

/**
 * 账号密码登录。成功后保存登录信息、缓存用户权限，再像启动页一样分流。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the account that pre-fills the input.
	 */
	private static final String EXTRA_ACCOUNT = "account";
	private EditText etAccount;
	private EditText etPassword;

	public static void startLoginActivity(Context context, String account) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(EXTRA_ACCOUNT, account);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
		// it Android throws at startActivity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 关键客户直接进入的页面
	 */
	public static String getKeyClientURL() {
		return AppRestClient.getAbsoluteUrl("") + "?r=kcv3/keyclient";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		mTitlebar.tvTitle.setText("登录");
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		// With no extra the value is null, which leaves the field empty.
		etAccount.setText(getIntent().getStringExtra(EXTRA_ACCOUNT));
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.tvRegister).setOnClickListener(this);
		findViewById(R.id.tvForgetPassword).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			login();
			break;
		case R.id.tvRegister:
			RegisterActivity.startActivity(this);
			break;
		case R.id.tvForgetPassword:
			HelpActivity.startActivity(this, AppRestClient.getAbsoluteUrl("") + "?r=kcv3/findpwd", "找回密码", true, false, false, true);
			break;
		}
	}

	private void login() {
		// Only the account is trimmed; spaces in the password are kept as typed.
		String account = etAccount.getText().toString().trim();
		final String password = etPassword.getText().toString();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			showToast("请输入账号和密码");
			return;
		}
		showWaitingDialog();
		// Results come back through this listener; only onUserLogin is handled, and every other
		// callback returns false.
		XLUserUtil.getInstance().userLogin(account, password, new XLOnUserListener() {
			@Override
			public boolean onUserLogin(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie) {
				// On any non-zero code the dialog is closed and the SDK's description is shown;
				// nothing is stored.
				if (errorCode != 0) {
					dismissWaitingDialog();
					showToast(errorDesc);
					return true;
				}
				UmengHelper.setUmeng(LoginActivity.this);
				// Login info is saved before the privilege request, so that request already runs
				// as the new user.
				LoginHelper.getInstance().storeLoginInfo();
				// The password is kept only in the form DES3Utils.encryptMode returns.
				PreferenceHelper.getInstance().setString(Const.USER_PASSWD, DES3Utils.encryptMode(password));
				XLUserUtil.getInstance().setKeepAlive(false, -1);
				AppRestClient.storeLoginInfo();
				ReportUtil.reportLogin(LoginActivity.this);
				// The SDK's UserID becomes the key of the privilege cache that enter() reads back.
				cachePrivilegeAndEnter(userInfo.getIntValue(XLUserInfo.USERINFOKEY.UserID));
				return true;
			}

			@Override
			public boolean onUserLogout(int errorCode, XLUserInfo userInfo, Object userdata, int vasType) {
				return false;
			}

			@Override
			public boolean onUserActivated(int errorCode, XLUserInfo userInfo, Object userdata, String vasid, int vasType) {
				return false;
			}

			@Override
			public boolean onUserPreVerifyedCode(int errorCode, Object userdata, String vasid, int vasType) {
				return false;
			}

			@Override
			public boolean onUserVerifyedCode(int errorCode, Object userdata, String vasid, int vasType) {
				return false;
			}

			@Override
			public boolean onUserVerifyCodeUpdated(int errorCode, String verifyKey, int verifyCodeLen, byte[] verifyCodeBuffer, Object userdata, int vasType) {
				return false;
			}

			@Override
			public boolean onUserTokenLogin(int errorCode, XLUserInfo userInfo, Object userdata, String vasid, int vasType) {
				return false;
			}

			@Override
			public boolean onUserSessionidLogin(int errorCode, String sessionid, XLUserInfo userInfo, Object userdata, int vasType) {
				return false;
			}

			@Override
			public boolean onUserThirdLogin(int errorCode, XLUserInfo userInfo, int thirdPartyType, Object userdata, String vasid, int vasType) {
				return false;
			}

			@Override
			public boolean onUserPing(int errorCode, Object userdata, String vasid, int vasType) {
				return false;
			}

			@Override
			public boolean onUserInfoCatched(int errorCode, List<XLUserInfo.USERINFOKEY> keysets, XLUserInfo userInfo, Object userdata, int vasType) {
				return false;
			}

			@Override
			public boolean onHighSpeedCatched(int errorCode, XLUserInfo userinfo, XLHspeedCapacity hspeedCapacity, Object userdata, int vasType) {
				return false;
			}

			@Override
			public boolean onLixianCatched(int errorCode, XLUserInfo userinfo, XLLixianCapacity lxCapacity, Object userdata, int vasType) {
				return false;
			}

			@Override
			public boolean onUserSuspended(int vasType) {
				return false;
			}

			@Override
			public boolean onUserResumed(int vasType) {
				return false;
			}

			@Override
			public boolean onUserGetQRCode(int errorCode, String qrcodeUrl, byte[] qrcodeData, Object userdata, String authkey, int tickcount) {
				return false;
			}

			@Override
			public boolean onUserQRCodeLogin(int errorCode, XLUserInfo userinfo, Object userdata, String authkey, int tickcount) {
				return false;
			}

			@Override
			public boolean onUserQRCodeLoginAuth(int errorCode, Object userdata, String authkey, int tickcount) {
				return false;
			}
		}, null);
	}

	/**
	 * 取 r=usr/privilege 缓存用户权限（取不到时沿用旧缓存），然后进入。
	 */
	private void cachePrivilegeAndEnter(final int userId) {
		// Both outcomes end in enter(), so a failed privilege request never stops the user from
		// getting in.
		AppRestClient.privilege(new ResponseCallback<PriviledgeResp>(this) {
			@Override
			public void onSuccess(JSONObject response, PriviledgeResp resp) {
				// A non-OK answer leaves the cache, mid and phone as they were from an earlier
				// login.
				if (resp.isOK()) {
					GlobalConfig.getInstance().setPrivilegeCache(userId, resp.getPrivilege());
					PreferenceHelper.getInstance().setString(Const.USER_MID, resp.getMid());
					PreferenceHelper.getInstance().setString(Const.USER_PHONE, resp.getPhone());
				}
				enter(userId);
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				enter(userId);
			}
		});
	}

	/**
	 * 与启动页相同的分流：更新后首次进入新版本页，关键客户进入关键客户页，其余进入主界面。
	 */
	private void enter(int userId) {
		dismissWaitingDialog();
		long lastUpdateTime = AppInfoUtil.getLastUpdateTime(this);
		// Example: stored time 0 and package time 5 open the new-version page and store 5. At the
		// next login 5 < 5 is false, so the page is skipped.
		if (GlobalConfig.getInstance().getLastUpdateTime() < lastUpdateTime) {
			NewVersionActivity.startActivity(this);
			GlobalConfig.getInstance().setLastUpdateTime(lastUpdateTime);
		} else if (GlobalConfig.getInstance().getPrivilegeCache(userId) == Const.KEY_CLIENT) {
			HelpActivity.startActivity(this, getKeyClientURL(), "水晶矿场", false, true);
		} else {
			MainActivity.startActivity(this, false);
		}
		finish();
	}
}
