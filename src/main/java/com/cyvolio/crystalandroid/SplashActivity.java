/*
 * Decides where the app goes at launch: the domain reset path opens the login screen with the
 * stored account, and the auto-login path asks the user SDK to log in and routes the user from its
 * callback. onCreate picks between a domain reset and toAutoLogin, and toAutoLogin either starts
 * an automatic login or falls back to the delayed gotoLogin. A successful login stores the
 * session, reports it, then compares update times to pick NewVersionActivity, HelpActivity or
 * MainActivity. Any login failure shows a one-button dialog whose button leads to the login
 * screen, so the splash stays open until it is pressed.
 */
package com.cyvolio.crystalandroid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.common.member.XLHspeedCapacity;
import com.cyvolio.common.member.XLLixianCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.config.GlobalConfig;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.dialog.XLOneButtonDialog;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.AppInfoUtil;
import com.cyvolio.crystalandroid.util.LoginHelper;
import com.cyvolio.crystalandroid.util.NetHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.util.UmengHelper;
import com.cyvolio.crystalandroid.util.XLLog;
import com.cyvolio.redcrystalandroid.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TAG and showToast are not declared here, so they come from the BaseActivity hierarchy.
 */
public class SplashActivity extends BaseActivity {
	private TextView tvVersion;
	/**
	 * Shared preference store for the domain URL, account, phone and password keys read and
	 * written below.
	 */
	private PreferenceHelper pref = PreferenceHelper.getInstance();
	private View mWaitingFlag;
	/**
	 * Starts the splash with no extras or flags, so onCreate runs the full routing.
	 */
	public static void startSplashActivity(Context context) {
		Intent intent = new Intent(context, SplashActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When an existing task is brought to the front, the intent carries
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT; finishing here returns the user to the activity already
		// on top instead of logging in again. Returning before setContentView means no layout is
		// inflated for this case.
		if (0 != (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {
			finish();
			return;
		}
		setContentView(R.layout.splash);
		
		mWaitingFlag = findViewById(R.id.waiting_progress);
		// 切了过web域名的用户登录入口更换为1-api
		if (pref.getString(Const.DOMAIN_URL, "").equals(AppRestClient.STANDBY_URL)) {
			XLLog.log(TAG, "Splash onCreate switchDomain");
			AppRestClient.switchDomain = false; // 停止域名切换
			pref.setString(Const.DOMAIN_URL, AppRestClient.BASE_URL);
			LoginActivity.startLoginActivity(getBaseContext(),
					pref.getString(Const.USER_ACCOUNT, ""));
			// Finishing keeps the splash out of the back stack behind LoginActivity.
			finish();
		} else {
			toAutoLogin();
		}
	}

	/**
	 * Login callback with the same routing as the inline listener in toAutoLogin; only onUserLogin
	 * acts, and every other callback returns false.
	 */
	XLOnUserListener mLoginListener = new XLOnUserListener() {

		@Override
		public boolean onUserLogin(int errorCode, XLUserInfo userInfo,
				Object userdata, String vasid, int vasType) {

			// errorCode 0 is success; 16777216 clears the stored password and shows its own
			// message; any other value shows the generic failure dialog.
			switch (errorCode) {
			case 0:
				//设置友盟
				UmengHelper.setUmeng(SplashActivity.this);
				LoginHelper.getInstance().storeLoginInfo();
				XLUserUtil.getInstance().setKeepAlive(false, -1);
				AppRestClient.storeLoginInfo(); // 保存登录信息
				ReportUtil.reportLogin(SplashActivity.this);
				long lastUpateTime = AppInfoUtil.getLastUpdateTime(SplashActivity.this);
				// If the stored time is at least the app's last-update time, this version was
				// already seen and the user goes on by privilege. Otherwise NewVersionActivity is
				// shown and the new time stored. Example: stored 100, app 200, so
				// NewVersionActivity opens and 200 is saved; on the next launch 200 >= 200 leads
				// to the main path.
				if (GlobalConfig.getInstance().getLastUpdateTime() >= lastUpateTime) {
					int userId = userInfo.getIntValue(XLUserInfo.USERINFOKEY.UserID);
					// The privilege is cached per user ID; KEY_CLIENT users go straight to
					// HelpActivity with the key-client URL instead of MainActivity.
					if (GlobalConfig.getInstance().getPrivilegeCache(userId) == Const.KEY_CLIENT) {
						// 直接跳转
						HelpActivity.startActivity(SplashActivity.this, LoginActivity.getKeyClientURL(), "水晶矿场", false, true);
					} else {
						MainActivity.startActivity(SplashActivity.this,false);
					}
				} else {
					NewVersionActivity.startActivity(SplashActivity.this);
					
					GlobalConfig.getInstance().setLastUpdateTime(lastUpateTime);
				}
				// Only the success case finishes here; the failure cases leave the splash under
				// the dialog until gotoLogin finishes it.
				SplashActivity.this.finish();
				break;
			case 16777216:
				// The stored password is set to null before the dialog asks the user to enter the
				// account details again.
				pref.setString(Const.USER_PASSWD, null);
				showDialog("账号已安全升级，请重新输入账号信息");
				break;
			default:
				showDialog("登录失败，请稍后再试");
				break;
			}
			// Returns true for every errorCode, the failures included.
			return true;
		}

		@Override
		public boolean onUserLogout(int errorCode, XLUserInfo userInfo,
				Object userdata, int vasType) {
			return false;
		}

		@Override
		public boolean onUserActivated(int errorCode, XLUserInfo userInfo,
				Object userdata, String vasid, int vasType) {
			return false;
		}

		@Override
		public boolean onUserPreVerifyedCode(int errorCode, Object userdata,
				String vasid, int vasType) {
			return false;
		}

		@Override
		public boolean onUserVerifyedCode(int errorCode, Object userdata,
				String vasid, int vasType) {
			return false;
		}

		@Override
		public boolean onUserVerifyCodeUpdated(int errorCode, String verifyKey,
				int verifyCodeLen, byte[] verifyCodeBuffer, Object userdata,
				int vasType) {
			return false;
		}

		@Override
		public boolean onUserTokenLogin(int errorCode, XLUserInfo userInfo,
				Object userdata, String vasid, int vasType) {
			return false;
		}

		@Override
		public boolean onUserSessionidLogin(int errorCode, String sessionid,
				XLUserInfo userInfo, Object userdata, int vasType) {
			return false;
		}

		@Override
		public boolean onUserThirdLogin(int errorCode, XLUserInfo userInfo,
				int thirdPartyType, Object userdata, String vasid, int vasType) {
			return false;
		}

		@Override
		public boolean onUserPing(int errorCode, Object userdata, String vasid,
				int vasType) {
			return false;
		}

		@Override
		public boolean onUserInfoCatched(int errorCode,
				List<XLUserInfo.USERINFOKEY> keysets, XLUserInfo userInfo,
				Object userdata, int vasType) {
			return false;
		}

		@Override
		public boolean onHighSpeedCatched(int errorCode, XLUserInfo userinfo,
				XLHspeedCapacity hspeedCapacity, Object userdata, int vasType) {
			return false;
		}

		@Override
		public boolean onLixianCatched(int errorCode, XLUserInfo userinfo,
				XLLixianCapacity lxCapacity, Object userdata, int vasType) {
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
		public boolean onUserGetQRCode(int errorCode, String qrcodeUrl,
				byte[] qrcodeData, Object userdata, String authkey,
				int tickcount) {
			return false;
		}

		@Override
		public boolean onUserQRCodeLogin(int errorCode, XLUserInfo userinfo,
				Object userdata, String authkey, int tickcount) {
			return false;
		}

		@Override
		public boolean onUserQRCodeLoginAuth(int errorCode, Object userdata,
				String authkey, int tickcount) {
			return false;
		}

	};
	/**
	 * Builds a one-button dialog with the given message; pressing its button calls gotoLogin,
	 * which opens LoginActivity and finishes the splash after the delay.
	 */
	private void showDialog(String message) {
		XLOneButtonDialog dialog = new XLOneButtonDialog(this);
		dialog.setBottomBtnStr("确定");
		dialog.setContent(message);
		dialog.setBottomBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				gotoLogin();
			}
		});
		dialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void gotoLogin() {
		// This starts LoginActivity and finishes the splash 400 ms later. The task runs on the
		// Timer's own thread, and each call creates a new Timer, cancelled once the task has run.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this,
						LoginActivity.class);
				startActivity(intent);
				SplashActivity.this.finish();
				timer.cancel();
			}
		};
		timer.schedule(task, 400);
	}

	/**
	 * Unlike gotoLogin(), this starts LoginActivity at once with the flag as the int extra "type"
	 * and finishes immediately.
	 */
	private void gotoLogin(int flag) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("type", flag);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Has three outcomes: no network leads to a toast and the login screen, an offline user with a
	 * stored phone gets an auto-login attempt, and everyone else goes to the login screen.
	 */
	private void toAutoLogin() {
		// Without a network no login is attempted; the user sees a toast and then the delayed
		// login screen.
		if (!NetHelper.isNetworkAvailable(getApplicationContext())) {
			showToast("当前网络不可用");
			gotoLogin();
		} else {
			// Auto-login is tried only when the SDK reports the user offline and a non-empty phone
			// number is stored. An already online user or a missing phone skips straight to
			// gotoLogin.
			if (!XLUserUtil.getInstance().userIsOnline()
					&& !TextUtils.isEmpty(pref.getString(Const.USER_PHONE, ""))) {
				// Inline listener passed to userAutoLogin; its onUserLogin mirrors mLoginListener
				// case for case, and all other callbacks return false.
				XLOnUserListener userListener = new XLOnUserListener() {
					@Override
					public boolean onUserVerifyedCode(int errorCode,
							Object userdata, String vasid, int vasType) {
						return false;
					}

					@Override
					public boolean onUserVerifyCodeUpdated(int errorCode,
							String verifyKey, int verifyCodeLen,
							byte[] verifyCodeBuffer, Object userdata,
							int vasType) {
						return false;
					}

					@Override
					public boolean onUserTokenLogin(int errorCode,
							XLUserInfo userInfo, Object userdata, String vasid,
							int vasType) {
						return false;
					}

					@Override
					public boolean onUserThirdLogin(int errorCode,
							XLUserInfo userInfo, int thirdPartyType,
							Object userdata, String vasid, int vasType) {
						return false;
					}

					@Override
					public boolean onUserSuspended(int vasType) {
						return false;
					}

					@Override
					public boolean onUserSessionidLogin(int errorCode,
							String sessionid, XLUserInfo userInfo,
							Object userdata, int vasType) {
						return false;
					}

					@Override
					public boolean onUserResumed(int vasType) {
						return false;
					}

					@Override
					public boolean onUserQRCodeLoginAuth(int errorCode,
							Object userdata, String authkey, int tickcount) {
						return false;
					}

					@Override
					public boolean onUserQRCodeLogin(int errorCode,
							XLUserInfo userinfo, Object userdata,
							String authkey, int tickcount) {
						return false;
					}

					@Override
					public boolean onUserPreVerifyedCode(int errorCode,
							Object userdata, String vasid, int vasType) {
						return false;
					}

					@Override
					public boolean onUserPing(int errorCode, Object userdata,
							String vasid, int vasType) {
						return false;
					}

					@Override
					public boolean onUserLogout(int errorCode,
							XLUserInfo userInfo, Object userdata, int vasType) {
						return false;
					}

					@Override
					public boolean onUserLogin(int errorCode,
							XLUserInfo userInfo, Object userdata, String vasid,
							int vasType) {
						switch (errorCode) {
						case 0:
							UmengHelper.setUmeng(SplashActivity.this);
							LoginHelper.getInstance().storeLoginInfo();
							XLUserUtil.getInstance().setKeepAlive(false, -1);
							AppRestClient.storeLoginInfo(); // 保存登录信息
							ReportUtil.reportLogin(SplashActivity.this);
							long lastUpateTime = AppInfoUtil.getLastUpdateTime(SplashActivity.this);
							if (GlobalConfig.getInstance().getLastUpdateTime() >= lastUpateTime) {
								int userId = userInfo.getIntValue(XLUserInfo.USERINFOKEY.UserID);
								if (GlobalConfig.getInstance().getPrivilegeCache(userId) == Const.KEY_CLIENT) {
									// 直接跳转
									HelpActivity.startActivity(SplashActivity.this, LoginActivity.getKeyClientURL(), "水晶矿场", false, true);
								} else {
									MainActivity.startActivity(SplashActivity.this,false);
								}
							} else {
								NewVersionActivity
										.startActivity(SplashActivity.this);
								
								GlobalConfig.getInstance()
										.setLastUpdateTime(lastUpateTime);
							}
							SplashActivity.this.finish();
							break;
						case 16777216:
							pref.setString(Const.USER_PASSWD, null);
							showDialog("账号已安全升级，请重新输入账号信息");
							break;
						default:
							showDialog("登录失败，请稍后再试");
							break;
						}
						return true;
					}

					@Override
					public boolean onUserInfoCatched(int errorCode,
							List<XLUserInfo.USERINFOKEY> keysets, XLUserInfo userInfo,
							Object userdata, int vasType) {
						return false;
					}

					@Override
					public boolean onUserGetQRCode(int errorCode,
							String qrcodeUrl, byte[] qrcodeData,
							Object userdata, String authkey, int tickcount) {
						return false;
					}

					@Override
					public boolean onUserActivated(int errorCode,
							XLUserInfo userInfo, Object userdata, String vasid,
							int vasType) {
						return false;
					}

					@Override
					public boolean onLixianCatched(int errorCode,
							XLUserInfo userInfo,
							XLLixianCapacity pXLLixianCapacity,
							Object userdata, int vasType) {
						return false;
					}

					@Override
					public boolean onHighSpeedCatched(int errorCode,
							XLUserInfo userInfo,
							XLHspeedCapacity pXLHspeedCapacity,
							Object userdata, int vasType) {
						return false;
					}

				};

				// A positive result means the request went out and userListener will route the
				// user. Zero or a negative value falls through to the login screen.
				int ret = XLUserUtil.getInstance().userAutoLogin(null, null,
						userListener, "sence-auto-login");
				if (ret > 0) {
					return;
				}
			}
			// Reached when the user is online, no phone is stored, or userAutoLogin returned zero
			// or less.
			gotoLogin();
		}

	}
}
