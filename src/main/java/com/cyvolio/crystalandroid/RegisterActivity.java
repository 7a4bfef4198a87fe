/*
 * Runs the phone-number sign-up screen: the user types a phone number, asks for an SMS code, then
 * enters the code and a password and registers. Getting a code goes clickVerification →
 * RegisterHelper.checkBind → onCheckBind → sendPhoneMessage, which starts a 60 s countdown on the
 * send button. If onSendMessage answers 409, an image code is fetched and shown, and its key and
 * type are kept for the next send. Registering goes clickRegister → phoneRegisterAndLogin →
 * onPhoneRegAndLogin → storeUserInfo, which logs in by session id and then opens a bind-phone
 * screen. The register listener is attached in initData and must be detached in onDestroy.
 */
package com.cyvolio.crystalandroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.common.member.XLHspeedCapacity;
import com.cyvolio.common.member.XLLixianCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.common.register.XLRegisterListener;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.dialog.NoTitleTwoButtonDialog;
import com.cyvolio.crystalandroid.dialog.XLOneButtonDialog;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.DES3Utils;
import com.cyvolio.crystalandroid.util.InputMethodUtil;
import com.cyvolio.crystalandroid.util.LoginHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.util.RegisterHelper;
import com.cyvolio.crystalandroid.util.XLLog;
import com.cyvolio.redcrystalandroid.R;

import java.util.List;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener
{
	/**
	 * Page address and title that HelpActivity opens when xl_protocol_tv is tapped.
	 */
	private String xl_protocol = "http://protocol.example/index.php?r=kcv2/netagreement";
	private String xl_titile = "用户协议";

	/**
	 * Page address and title that HelpActivity opens when crystal_protocol_tv is tapped.
	 */
	private String crystal_protocol = "http://protocol.example/index.php?r=useragreement";
	private String crystal_titile = "用户协议";
	
	/**
	 * Created on the first back press that needs confirming, then reused and set up again each
	 * time.
	 */
	private NoTitleTwoButtonDialog mNoTitleTwoButtonDialog;
	private EditText mAccountView; 
	private View mClearAccountView; 
	private View mAccountTipsView; 
	private TextView mAccountTipsTv;
	private EditText mVerificationView; 
	private View mClearVerifiView; 
	private Button mVerificationBTNView; 
	private View mVerificationTipsView; 
	private EditText mPasswordView; 
	private View mClearPasswordView; 
	private View mPasswordTipsView; 
	private View mVerifyLLView;
	private EditText mVerifyEt;
	private ImageView mVerifyIv;
	private View mRegisterView; 
	private View mLoginTipsView; 
	private View mXLProtocol;
	private View mCrystalProtocol;
   

	/**
	 * Countdown on the send-code button. It is started only through setVerifiStatus(false, true)
	 * and cancelled in onDestroy.
	 */
	private TimeCount mMsmTimeCount;
	/**
	 * Held in a field so that onDestroy can detach the same instance that initData attached.
	 */
	private XLRegisterListener mXLRegisterListener;
	/**
	 * Becomes true at the first onTick and false at onFinish. TextChange reads it so that typing a
	 * valid phone number does not re-enable the send button while the countdown runs.
	 */
	private boolean IsTick = false;

	/**
	 * Set only by onGetVerifyCode and passed to sendPhoneMessage. It stays null until an image
	 * code has been fetched.
	 */
	private String mVerifyKey;// 验证码的key

	/**
	 * Filled by a 409 from onSendMessage or by onGetVerifyCode. It picks which image code
	 * getVerifyCodeByType requests.
	 */
	private String mVerifyType;// 验证码的类型
	
	/**
	 * Opens this screen from any BaseActivity.
	 */
	public static void startActivity(BaseActivity activity)
	{
		Intent intent = new Intent(activity, RegisterActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.register);
		super.onCreate(savedInstanceState);
		// Logs the start of a manual registration before any view is set up.
		ReportUtil.reportUserBehavior(ReportActionId.HAND_REGISTER_BEGIN);
		// findView must run first, because initTitle, initData and setListener all use the view
		// fields it fills.
		findView();
		initTitle();
		initData();
		setListener();
	}



	private void initData()
	{
		// 60000 ms in total with a tick every 1000 ms. onTick shows whole seconds left, so 59400
		// ms left shows 59.
		mMsmTimeCount = new TimeCount(60000, 1000);
		mXLRegisterListener = new XLRegisterListener()
		{

			@Override
			public boolean onSendMessage(int result, String msg, int cookie, int msgType, String verifyType)
			{
				// 200 hides the image-code row. 409 saves the type, shows the row and requests the
				// image, which then arrives in onGetVerifyCode. Any other result shows msg in a
				// dialog and hides the row.
				switch (result)
				{
				case 200:// 成功
					mVerifyLLView.setVisibility(View.GONE);
					break;
				case 409:// 验证码
					mVerifyType = verifyType;
					mVerifyLLView.setVisibility(View.VISIBLE);
					needVerify();
					break;
				default:
					XLOneButtonDialog.showDialog(RegisterActivity.this, msg);
					mVerifyLLView.setVisibility(View.GONE);
					break;
				}
				return false;
			}

			@Override
			public boolean onPhoneRegister(int result, String msg, int cookie, int uid, String sessionID)
			{
				// clickRegister disabled the register button, so every result branch below ends by
				// enabling it again.
				XLLog.log(TAG, "mXLRegisterListener onPhoneRegister,result=", result, ",msg=", msg);
				switch (result)
				{
				// On 200, storeUserInfo uses uid and sessionID to log in. 600 shows the code tip
				// and 701 shows the password tip. Both tips are hidden again when the user edits
				// that field.
				case 200:// 成功
					storeUserInfo(uid, sessionID);
					break;
				case 600:// 验证码错误
					mVerificationTipsView.setVisibility(View.VISIBLE);
					break;
				case 701:// 密码格式校验错误
					mPasswordTipsView.setVisibility(View.VISIBLE);
					break;
				default:// 其他错误
					XLOneButtonDialog.showDialog(RegisterActivity.this, msg);
					break;
				}
				mRegisterView.setEnabled(true);
				return true;
			}

			@Override
			public boolean onPhoneRegAndLogin(int result, String msg, int cookie, int uid, String sessionID)
			{
				// Handled exactly like onPhoneRegister. This is the callback for the
				// phoneRegisterAndLogin call that clickRegister makes.
				XLLog.log(TAG, "mXLRegisterListener onPhoneRegAndLogin,result=", result, ",msg=", msg);
				switch (result)
				{
				case 200:// 成功
					storeUserInfo(uid, sessionID);
					break;
				case 600:// 验证码错误
					mVerificationTipsView.setVisibility(View.VISIBLE);
					break;
				case 701:// 密码格式校验错误
					mPasswordTipsView.setVisibility(View.VISIBLE);
					break;
				default:// 其他错误
					XLOneButtonDialog.showDialog(RegisterActivity.this, msg);
					break;
				}
				// Enables the button again in every case, so a failed attempt can be retried.
				mRegisterView.setEnabled(true);
				return true;
			}

			@Override
			public boolean onOldUserNameRegister(int arg0, String arg1, int arg2, int arg3, String arg4)
			{
				return false;
			}

			@Override
			public boolean onModifyPassWord(int arg0, String arg1, int arg2)
			{
				return false;
			}

			@Override
			public boolean onMobileVerifyCodeAccept(String arg0, int arg1)
			{
				return false;
			}

			@Override
			public boolean onGetVerifyCode(int result, String msg, int cookie, byte[] pic, String picSize, String picType,
					String verifyKey, String verifyType)
			{
				// The key and type are saved before the image is shown, so the next
				// sendPhoneMessage sends the code the user types with the matching key.
				mVerifyKey = verifyKey;
				mVerifyType = verifyType;
				acceptVerifyCode(pic);
				return false;
			}

			@Override
			public boolean onEmailRegister(int arg0, String arg1, int arg2, int arg3, String arg4)
			{
				return false;
			}

			@Override
			public boolean onCheckPassWordStrength(int arg0, String arg1, int arg2, int arg3)
			{
				return false;
			}

			@Override
			public boolean onCheckNeedVerifyCode(int arg0, String arg1, int arg2, int arg3, String arg4)
			{
				return false;
			}

			@Override
			public boolean onCheckBind(int result, String msg, int cookie, int binded)
			{
				// Completes the flow that clickVerification started by setting the button to
				// "获取中".
				XLLog.log(TAG, "mXLRegisterListener onCheckBind binded=", binded);
				switch (result)
				{
				case 200:// 成功
					// binded > 0 means the number is already bound. The account tip is shown and
					// the button goes back to "重新发送" without sending an SMS. binded 0 sends the
					// SMS.
					if (binded > 0)
					{
						mAccountTipsView.setVisibility(View.VISIBLE);
						setVerifiStatus(false, false);
					}
					else
					{
						sendPhoneMessage();
					}
					break;
				default:// 其他错误
					XLOneButtonDialog.showDialog(RegisterActivity.this, msg);
					// Any failure of the bind check also resets the button out of its "获取中" state.
					setVerifiStatus(false, false);
					break;
				}
				return false;
			}

		};

		// From here on, RegisterHelper results arrive in the listener above until onDestroy
		// detaches it.
		RegisterHelper.getInstance().attachListener(mXLRegisterListener);
	}

	/**
	 * Shows the image-code row whether or not decoding works. decodeByteArray returns null for
	 * bytes it cannot decode, and then the previous image stays in place.
	 */
	protected void acceptVerifyCode(byte[] pic)
	{
		mVerifyLLView.setVisibility(View.VISIBLE);
		Bitmap b = BitmapFactory.decodeByteArray(pic, 0, pic.length);
		if (b != null)
		{
			mVerifyIv.setImageBitmap(b);
		}
	}

	/**
	 * Asks for a fresh image of the saved type. The answer comes back through onGetVerifyCode.
	 */
	protected void needVerify()
	{
		RegisterHelper.getInstance().getVerifyCodeByType(mVerifyType);
	}

	/**
	 * Logs in with the uid and session id that registration returned. Only the session-id and
	 * plain login callbacks below do any work; every other callback returns false.
	 */
	protected void storeUserInfo(int uid, String sessionId)
	{
		XLLog.log(TAG, "storeUserInfo uid="+uid);
		XLOnUserListener mXlOnUserListener = new XLOnUserListener()
		{

			@Override
			public boolean onUserVerifyedCode(int arg0, Object arg1, String arg2, int arg3)
			{
				return false;
			}

			@Override
			public boolean onUserVerifyCodeUpdated(int arg0, String arg1, int arg2, byte[] arg3, Object arg4, int arg5)
			{
				return false;
			}

			@Override
			public boolean onUserTokenLogin(int arg0, XLUserInfo arg1, Object arg2, String arg3, int arg4)
			{
				return false;
			}

			@Override
			public boolean onUserThirdLogin(int arg0, XLUserInfo arg1, int arg2, Object arg3, String arg4, int arg5)
			{
				return false;
			}

			@Override
			public boolean onUserSessionidLogin(int errorCode, String errorDesc, XLUserInfo userInfo, Object userdata, int taskCookie)
			{
				// Error code 0 saves the login, the account text and the password, then opens the
				// bind-phone flow. Any other code shows errorDesc as a toast.
				XLLog.log(TAG, "onUserSessionidLogin errorCode="+errorCode+" ,errorDesc="+errorDesc);
				switch (errorCode)
				{
				case 0:// 成功
					LoginHelper.getInstance().storeLoginInfo();
					PreferenceHelper.getInstance().setString(Const.USER_ACCOUNT, mAccountView.getText().toString());
					// The password is passed through DES3Utils.encryptMode before it is written to
					// preferences.
					PreferenceHelper.getInstance().setString(Const.USER_PASSWD, DES3Utils.encryptMode(mPasswordView.getText().toString()));
					AppRestClient.storeLoginInfo();
					XLUserUtil.getInstance().setKeepAlive(false, -1);
					// Reads back the account that was just saved, which equals the current
					// contents of the account field.
					gotoBindPhone(PreferenceHelper.getInstance().getString(Const.USER_ACCOUNT, ""));
					break;
				

				default:// 其他错误
					showToast(errorDesc);
					break;
				}
				return true;
			}

			@Override
			public boolean onUserPreVerifyedCode(int arg0, Object arg1, String arg2, int arg3)
			{
				return false;
			}

			@Override
			public boolean onUserPing(int arg0, Object arg1, String arg2, int arg3)
			{
				return false;
			}

			@Override
			public boolean onUserLogout(int arg0, XLUserInfo arg1, Object arg2, int arg3)
			{
				return false;
			}

			@Override
			public boolean onUserLogin(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie)
			{
				// Handled the same way as onUserSessionidLogin, so the save-and-continue path runs
				// whichever callback the login reports through.
				XLLog.log(TAG, "onUserLogin errorDesc="+errorDesc);
				switch (errorCode)
				{
				case 0:// 成功
					LoginHelper.getInstance().storeLoginInfo();
					PreferenceHelper.getInstance().setString(Const.USER_ACCOUNT, mAccountView.getText().toString());
					PreferenceHelper.getInstance().setString(Const.USER_PASSWD, DES3Utils.encryptMode(mPasswordView.getText().toString()));
					AppRestClient.storeLoginInfo();
					XLUserUtil.getInstance().setKeepAlive(false, -1);
					gotoBindPhone(PreferenceHelper.getInstance().getString(Const.USER_ACCOUNT, ""));
					break;
				
				default:// 其他错误
					showToast(errorDesc);
					break;
				}
				return true;
			}

			@Override
			public boolean onUserInfoCatched(int arg0, List<XLUserInfo.USERINFOKEY> arg1, XLUserInfo arg2, Object arg3, int arg4)
			{
				return false;
			}

			@Override
			public boolean onUserActivated(int arg0, XLUserInfo arg1, Object arg2, String arg3, int arg4)
			{
				return false;
			}

			@Override
			public boolean onLixianCatched(int arg0, XLUserInfo arg1, XLLixianCapacity arg2, Object arg3, int arg4)
			{
				return false;
			}

			@Override
			public boolean onHighSpeedCatched(int arg0, XLUserInfo arg1, XLHspeedCapacity arg2, Object arg3, int arg4)
			{
				return false;
			}

			@Override
			public boolean onUserResumed(int arg0)
			{
				return false;
			}

			@Override
			public boolean onUserSuspended(int arg0)
			{
				return false;
			}

			@Override
			public boolean onUserGetQRCode(int arg0, String arg1, byte[] arg2, Object arg3,String arg4,int arg5)
			{
				return false;
			}

			@Override
			public boolean onUserQRCodeLogin(int arg0, XLUserInfo arg1, Object arg2, String arg3, int arg4)
			{
				return false;
			}

			@Override
			public boolean onUserQRCodeLoginAuth(int arg0, Object arg1, String arg2,int arg3)
			{
				return false;
			}
		};
		// The result is reported to mXlOnUserListener. The values 61 and 0 are passed as they
		// stand.
		XLUserUtil.getInstance().userLoginWithSessionid(uid, sessionId, 61, 0,
				mXlOnUserListener, null);

	}

	/**
	 * A phone-number account opens BindPhoneAsAccount with that number; anything else opens
	 * BindPhoneActivity. The register button is enabled only for a phone number, so the first
	 * branch is the usual one.
	 */
	protected void gotoBindPhone(String phone)
	{
		if (InputMethodUtil.isPhoneNumber(phone))
			BindPhoneAsAccount.startBindPhoneAsAccount(RegisterActivity.this, phone);
		else
			BindPhoneActivity.startBindPhoneActivity(RegisterActivity.this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Detaching and cancelling here stops late SDK callbacks and timer ticks from touching the
		// views of a destroyed activity.
		RegisterHelper.getInstance().dettachListener(mXLRegisterListener);
		mXLRegisterListener = null;
		mMsmTimeCount.cancel();
		super.onDestroy();
	}

	private void findView()
	{
		//input
		mAccountView = (EditText) this.findViewById(R.id.account_et);
		mClearAccountView = (View) this.findViewById(R.id.bt_clear_account);
		//account tips
		mAccountTipsView = (View) this.findViewById(R.id.account_tips);
		mAccountTipsTv = (TextView) this.findViewById(R.id.account_tips_tv);
		//input
		mVerificationView = (EditText) this.findViewById(R.id.verification_et);
		mClearVerifiView = (View) this.findViewById(R.id.bt_clear_verifi);
		mVerificationBTNView = (Button) this.findViewById(R.id.verification_btn);
		//tips
		mVerificationTipsView = (View) this.findViewById(R.id.verification_tips);
		//input
		mPasswordView = (EditText) this.findViewById(R.id.password_et);
		mClearPasswordView = (View) this.findViewById(R.id.bt_clear_password);
		//tips
		mPasswordTipsView = (View) this.findViewById(R.id.password_tips);
		//verify
		mVerifyLLView = (View) this.findViewById(R.id.ll_verify);
		mVerifyEt = (EditText) this.findViewById(R.id.et_login_verify_code);
		mVerifyIv = (ImageView) this.findViewById(R.id.iv_login_verify_image);
		//register
		mRegisterView = (View) this.findViewById(R.id.register_btn);
		//login here
		mLoginTipsView = (View) this.findViewById(R.id.login_tips);
		//protocol
		mXLProtocol = (View) this.findViewById(R.id.xl_protocol_tv);
		mCrystalProtocol = (View) this.findViewById(R.id.crystal_protocol_tv);
	}

	private void setListener()
	{
		// 文本变化监听
		TextWatcher watcher = new TextChange();
		// One TextChange instance serves all three fields. Any edit recomputes the button,
		// clear-icon and tip states from all three values.
		mAccountView.addTextChangedListener(watcher);
		mVerificationView.addTextChangedListener(watcher);
		mPasswordView.addTextChangedListener(watcher);
		//clickable
		//go to login
		mAccountTipsTv.setOnClickListener(this);
		//get verification code
		mVerificationBTNView.setOnClickListener(this);
		//clear verification
		mClearVerifiView.setOnClickListener(this);
		//clear account
		mClearAccountView.setOnClickListener(this);
		//clear password
		mClearPasswordView.setOnClickListener(this);
		//account focus change
		mAccountView.setOnFocusChangeListener(this);
		//password focus change
		mPasswordView.setOnFocusChangeListener(this);
		//verification focus change
		mVerificationView.setOnFocusChangeListener(this);
		//verify image
		mVerifyIv.setOnClickListener(this);
		//register
		mRegisterView.setOnClickListener(this);
		//setting back
		mTitlebar.llHeaderLeft.setOnClickListener(this);
		//login here
		mLoginTipsView.setOnClickListener(this);
		//xl protocol
		mXLProtocol.setOnClickListener(this);
		//crystal protocol
		mCrystalProtocol.setOnClickListener(this);
	
		
	}


	/**
	 * Shows the back icon and sets the title to "注册".
	 */
	private void initTitle()
	{
		mTitlebar.ivHeaderLeft.setVisibility(View.VISIBLE);
		mTitlebar.tvTitle.setText("注册");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bt_clear_account:
			clearAccount();
			break;

		case R.id.account_tips_tv:
			gotoLogin();
			break;

		case R.id.verification_btn:
			clickVerification();
			break;

		case R.id.bt_clear_verifi:
			clearVerifi();
			break;

		// The header back area and the login link both go through onBackPress, so input the user
		// has typed is never dropped without asking.
		case R.id.ll_setting_header_left:
		case R.id.tv_header_left:
		case R.id.login_tips:
			onBackPress();
			break;
		
		// Tapping the image requests a new one of the same type.
		case R.id.iv_login_verify_image:// 刷新验证码图片
			refleshVerifyCode();
			break;

		case R.id.xl_protocol_tv:
			// The two boolean flags are passed to HelpActivity unchanged; both protocol links use
			// the same values.
			HelpActivity.startActivity(RegisterActivity.this, xl_protocol, xl_titile, true, false);
			break;
		case R.id.crystal_protocol_tv:
			HelpActivity.startActivity(RegisterActivity.this, crystal_protocol, crystal_titile, true, false);
			break;

		case R.id.register_btn:
			clickRegister();
			break;

		case R.id.bt_clear_password:
			clearPassword();
			break;
		}
	}

	/**
	 * Sends the same request as needVerify. It runs when the user taps the image.
	 */
	private void refleshVerifyCode()
	{
		RegisterHelper.getInstance().getVerifyCodeByType(mVerifyType);
	}

	/**
	 * isTicking wins: the timer starts and onTick then controls the button. Otherwise isObtaining
	 * gives a disabled "获取中" button, and false gives an enabled "重新发送" button. Callers pass
	 * (true,false) on click, (false,true) after sending and (false,false) after a failed check.
	 */
	private void setVerifiStatus(boolean isObtaining, boolean isTicking)
	{
		if (isTicking)
		{
			mMsmTimeCount.start();
		}
		else
		{
			if (isObtaining)
			{
				mVerificationBTNView.setEnabled(false);
				mVerificationBTNView.setText("获取中");
			}
			else
			{
				mVerificationBTNView.setEnabled(true);
				mVerificationBTNView.setText("重新发送");
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		switch (v.getId())
		{
		case R.id.account_et:
			if (hasFocus)
			{
				mClearPasswordView.setVisibility(View.GONE);
				mClearAccountView
						.setVisibility(mAccountView.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
			}
			else
			{
				mClearAccountView.setVisibility(View.GONE);
			}
			break;

		case R.id.verification_et:
			if (hasFocus)
			{
				mClearVerifiView.setVisibility(mVerificationView.getText().toString().length() > 0 ? View.VISIBLE
						: View.GONE);
			}
			else
			{
				mClearVerifiView.setVisibility(View.GONE);
			}
			break;

		case R.id.password_et:
			if (hasFocus)
			{
				mClearAccountView.setVisibility(View.GONE);
				mClearPasswordView
						.setVisibility(mPasswordView.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
			}
			else
			{
				mClearPasswordView.setVisibility(View.GONE);
			}
			break;

		}
	}

	/**
	 * 清除密码
	 */
	private void clearPassword()
	{
		mPasswordView.setText("");
		mPasswordView.requestFocus();
	}

	/**
	 * 清除验证码
	 */
	private void clearVerifi()
	{
		mVerificationView.setText("");
		mVerificationView.requestFocus();
	}

	/**
	 * 清除账号
	 */
	private void clearAccount()
	{
		// Clearing the account also empties the password and the code, because both belong to the
		// number being cleared.
		mAccountView.setText("");
		mPasswordView.setText("");
		mVerificationView.setText("");
		mAccountView.requestFocus();
	}
	

	/**
	 * 文本变化监听类
	 */
	class TextChange implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

			// 判断开关
			boolean isAccount = (mAccountView.getText().toString().length() > 0);
			boolean isAccountWithPhone = InputMethodUtil.isPhoneNumber(mAccountView.getText().toString());
			boolean isverification = (mVerificationView.getText().toString().length() >= 4);
			boolean isPassword = (InputMethodUtil.isSuitablePassword(mPasswordView.getText().toString()));
			boolean hasPassword = (mPasswordView.getText().toString().length() > 0);
			if (isAccountWithPhone && isverification && isPassword)
			{
				mRegisterView.setEnabled(true);
			}
			else
			{
				mRegisterView.setEnabled(false);
			}
			// A valid number enables the send button unless a countdown is running. An invalid
			// number always disables it, even mid-countdown, until onTick disables it again.
			if (isAccountWithPhone)
			{
				if (!IsTick)
				{
					mVerificationBTNView.setEnabled(true);
				}
			}
			else
			{
				mVerificationBTNView.setEnabled(false);
			}

			// Editing a focused field hides that field's error tip and updates its clear icon to
			// match whether it still has text.
			if (getCurrentFocus() == mAccountView)
			{
				mAccountTipsView.setVisibility(View.GONE);
				if (isAccount)
				{
					mClearAccountView.setVisibility(View.VISIBLE);
				}
				else
				{
					mClearAccountView.setVisibility(View.GONE);
				}
			}
			if (getCurrentFocus() == mVerificationView)
			{
				mVerificationTipsView.setVisibility(View.GONE);
				mClearVerifiView.setVisibility(mVerificationView.getText().toString().length() > 0 ? View.VISIBLE
						: View.GONE);
			}
			if (getCurrentFocus() == mPasswordView)
			{
				mPasswordTipsView.setVisibility(View.GONE);
				if (hasPassword)
				{
					mClearPasswordView.setVisibility(View.VISIBLE);
				}
				else
				{
					mClearPasswordView.setVisibility(View.GONE);
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Any change to the account while it is focused hides the image-code row. The row
			// comes back only through a later 409 or onGetVerifyCode.
			if (getCurrentFocus() == mAccountView)
			{
				mVerifyLLView.setVisibility(View.GONE);
			}
		}

	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer
	{
		/**
		 * The first argument is the total time and the second is the tick interval, both in
		 * milliseconds.
		 */
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{// 计时完毕时触发
			// Clearing IsTick lets TextChange enable the button again. The button is enabled here
			// directly as well.
			IsTick = false;
			mVerificationBTNView.setText("重新发送");
			mVerificationBTNView.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			// The button is disabled again on every tick, because TextChange may have changed it.
			// For example, 42500 ms left shows "42秒后重试".
			mVerificationBTNView.setEnabled(false);
			mVerificationBTNView.setText(millisUntilFinished / 1000 + "秒后重试");
			IsTick = true;
		}
	}

	@Override
	public void onBackPressed()
	{
		onBackPress();
	}

	private void onBackPress()
	{
		// With all three fields empty, the screen closes at once. Otherwise a dialog asks the user
		// to confirm discarding the input.
		if (checkNull())
		{
			finish();
			return;
		}
		if (mNoTitleTwoButtonDialog == null)
		{
			mNoTitleTwoButtonDialog = new NoTitleTwoButtonDialog(this);
		}
		mNoTitleTwoButtonDialog.setContent("您确定取消?您的信息将不会保存");
		mNoTitleTwoButtonDialog.setLeftBtnStr("否");
		mNoTitleTwoButtonDialog.setRightBtnStr("是");
		mNoTitleTwoButtonDialog.setRightBtnListener(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		mNoTitleTwoButtonDialog.setLeftBtnListener(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		// The dialog is shown only if it is not already showing, so repeated back presses do not
		// stack it.
		if (!mNoTitleTwoButtonDialog.isShowing())
		{
			mNoTitleTwoButtonDialog.show();
		}
	}


	private boolean checkNull()
	{
		// Returns true only when the account, code and password are all empty strings; any text in
		// one of them returns false.
		return !(!mAccountView.getText().toString().equals("") || !mVerificationView.getText().toString().equals("") || !mPasswordView
				.getText().toString().equals(""));

	}

	/**
	 * 注册
	 */
	private void clickRegister()
	{
		String password = mPasswordView.getText().toString();
		// The password is checked again because this method does not depend on the button state.
		// If it fails, the tip is shown and nothing is sent.
		if (password.equals("") || !InputMethodUtil.isSuitablePassword(password))
		{
			mPasswordTipsView.setVisibility(View.VISIBLE);
		}
		else
		{
			mPasswordTipsView.setVisibility(View.GONE);
			String account = mAccountView.getText().toString();
			String verify = mVerificationView.getText().toString();
			RegisterHelper.getInstance().phoneRegisterAndLogin(account, verify, password, null);
			// The button stays disabled until onPhoneRegister or onPhoneRegAndLogin enables it,
			// which blocks duplicate submissions.
			mRegisterView.setEnabled(false);
		}
	}

	/**
	 * 获取验证码
	 */
	private void clickVerification()
	{
		String phone = mAccountView.getText().toString();
		// An empty or non-phone value shows the account tip and sends no request.
		if (phone.equals("") || !InputMethodUtil.isPhoneNumber(phone))
		{
			mAccountTipsView.setVisibility(View.VISIBLE);
		}
		else
		{
			// The button is disabled as "获取中" before the bind check. onCheckBind then starts the
			// countdown or resets the button.
			setVerifiStatus(true, false);
			RegisterHelper.getInstance().checkBind(phone);

			mAccountTipsView.setVisibility(View.GONE);
		}
	}

	protected void sendPhoneMessage()
	{
		String account = mAccountView.getText().toString();
		// An empty image code is sent as null. mVerifyKey and mVerifyType may also still be null
		// if no image code was ever requested.
		String verifyCode = mVerifyEt.getText().toString();
		if (TextUtils.isEmpty(verifyCode))
		{
			verifyCode = null;
		}
		RegisterHelper.getInstance().sendPhoneMessage(account, 1, null, mVerifyKey, verifyCode, mVerifyType);
		// The countdown starts as soon as the request is sent, without waiting for onSendMessage.
		// A 409 reply therefore shows the image code while the timer is already running.
		setVerifiStatus(false, true);
	}


	/**
	 * 去登录
	 */
	private void gotoLogin()
	{
		//返回登录并将用户名带到登录页
		LoginActivity.startLoginActivity(this, mAccountView.getText().toString());
	}

}
