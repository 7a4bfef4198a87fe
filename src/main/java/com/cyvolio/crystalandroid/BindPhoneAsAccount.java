/*
 * Confirms binding an already-known phone number as the account. The number arrives in the
 * launching Intent, is shown inside a colored prompt, and the confirm button sends a bind request
 * to the server. While the request runs, a Handler loop on the main thread redraws the button
 * label with a cycling dot count every 250 ms. Both outcomes of the request stop that loop and
 * restore the label. On success the phone and the returned miner id are written to preferences
 * before the result screen opens, and that screen reads the phone back from there. The header's
 * left control logs out and returns to the login screen.
 */
package com.cyvolio.crystalandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.bean.BindPhoneResp;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.dialog.XLOneButtonDialog;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.LoginHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

import org.json.JSONObject;

public class BindPhoneAsAccount extends BaseActivity implements
		View.OnClickListener {
	private TextView mBindPhoneView;
	private View mChangePhone;
	private Button mOKPhone;
	/**
	 * Holds the number from the launching Intent; it is formatted into the prompt and sent
	 * unchanged in the bind request.
	 */
	private String mPhone;
	
	private Handler mHandler;
	/**
	 * Dot count for the next animation frame; it is not reset when the animation stops, so a later
	 * run resumes from wherever the cycle was.
	 */
	private int dotNum = 0;
	private static final int MIN_DOT_NUM = 1;
	private static final int MAX_DOT_NUM = 3;
	private static final int MSG_DO_DOT = 3;
	private static final int PERIOD_DOT_ANI = 250;

	/**
	 * The number travels under Const.USER_PHONE, the same key initData reads it from.
	 */
	public static void startBindPhoneAsAccount(Context context, String phone) {
		Intent i = new Intent(context, BindPhoneAsAccount.class);
		i.putExtra(Const.USER_PHONE, phone);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the base onCreate runs, and the later steps depend on
		// their order: views are looked up before listeners attach, and initData must fill mPhone
		// before initUI formats it.
		setContentView(R.layout.bind_phone_as_account);
		super.onCreate(savedInstanceState);
		ReportUtil.reportUserBehavior(ReportActionId.HAND_REGISTER_BIND);
		findView();
		setListener();
		initData();
		initUI();
	}

	private void initData() {
		mPhone = getIntent().getStringExtra(Const.USER_PHONE);
	}

	private void initUI() {
		mTitlebar.tvTitle.setText("绑定手机号");
		SpannableStringBuilder mSSB = new SpannableStringBuilder(
				getString(R.string.bind_phone_as_account, mPhone));

		// The three spans split the formatted text at offsets 4 and 16: characters 0–3 dark, 4–15
		// red (twelve characters), 16–24 dark. setSpan throws if the text is shorter than 25
		// characters, so the formatted resource must reach that length.
		mSSB.setSpan(new ForegroundColorSpan(0xff030303), 0, 4,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mSSB.setSpan(new ForegroundColorSpan(0xffff0000), 4, 16,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mSSB.setSpan(new ForegroundColorSpan(0xff030303), 16, 25,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mBindPhoneView.setText(mSSB);
	}

	private void setListener() {
		mChangePhone.setOnClickListener(this);
		mOKPhone.setOnClickListener(this);
		mTitlebar.llHeaderLeft.setOnClickListener(this);
	}

	private void findView() {
		mBindPhoneView = (TextView) findViewById(R.id.phone_bind_tv);

		mChangePhone = findViewById(R.id.change_phone_btn);
		mOKPhone = (Button) findViewById(R.id.ok_phone_btn);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_phone_btn:
			BindPhoneActivity.startBindPhoneActivity(this);
			break;
		case R.id.ok_phone_btn:
			gotoBindPhone();
			break;
		// Leaving from the header does not simply go back: it logs out, closes the app's tracked
		// activities and starts the login screen with CLEAR_TOP.
		case R.id.ll_setting_header_left:
			LoginHelper.getInstance().logout(10);
			CrystalApplication.getInstance().finishAllActivity();
			
		    Intent i = new Intent();
		    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    i.setClass(this, LoginActivity.class);
		    startActivity(i);
			break;
		default:
			break;
		}
	}

	private void gotoBindPhone() {
		// The animation starts before the request and is stopped in each callback branch, so the
		// label returns to "确认绑定" whether the server accepts, refuses or cannot be reached.
		startAnimation(true);
		AppRestClient.bindPhone(mPhone, "", 2,
				new ResponseCallback<BindPhoneResp>() {
					@Override
					public void onSuccess(JSONObject json,
							BindPhoneResp response) {
						super.onSuccess(json, response);
						startAnimation(false);
						if (response.isOK()) {
							// These writes happen before the result screen starts, because
							// BindResultActivity reads USER_PHONE from preferences to display it.
							PreferenceHelper.getInstance().setString(
									Const.USER_PHONE, BindPhoneAsAccount.this.mPhone);
							PreferenceHelper.getInstance().setString(
									Const.USER_MID, response.getMiner_id());
							PreferenceHelper.getInstance().setInt(
									Const.USER_CHECK_PHONE, 0);
							BindResultActivity.startBindResultActivity(BindPhoneAsAccount.this);
						} else {
							// On a refusal the server's description is shown in a dialog, and the
							// user stays here to retry or change the number.
							XLOneButtonDialog.showDialog(BindPhoneAsAccount.this,
									response.getReturnDesc());
							ReportUtil.reportUserBehavior(ReportActionId.HAND_BIND_PHONE_FAIL);
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						showToast(R.string.net_error_try_later);
						startAnimation(false);
						ReportUtil.reportUserBehavior(ReportActionId.HAND_BIND_PHONE_FAIL);
					}
				});
	}
	
	/**
	 * The Handler is created lazily on the first start and reused afterwards. Stopping removes
	 * every queued dot frame before the label is reset.
	 */
	private void startAnimation(boolean isStart) {
		if (isStart) {
			if (mHandler == null) {
				mHandler = new DotHandler();
			}
			mHandler.sendEmptyMessage(MSG_DO_DOT);
		} else {
			if (mHandler != null) {
				mHandler.removeMessages(MSG_DO_DOT);
			}
			mOKPhone.setText("确认绑定");
		}
	}

	class DotHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String str = "";
			switch (msg.what) {
			case MSG_DO_DOT:
				str = "绑定中";
				// dotNum is kept within 1..3 before drawing. From its initial 0 it becomes 3, so
				// the label reads "绑定中..."; it grows by one each frame.
				if (dotNum > MAX_DOT_NUM) {
					dotNum = MIN_DOT_NUM;
				} else if (dotNum < MIN_DOT_NUM) {
					dotNum = MAX_DOT_NUM;
				}
				for (int i = 0; i < dotNum; i++) {
					str += ".";
				}
				mOKPhone.setText(str);
				dotNum++;
				// Each frame schedules the next one 250 ms later, so the loop continues until
				// startAnimation(false) removes the pending message.
				sendEmptyMessageDelayed(MSG_DO_DOT, PERIOD_DOT_ANI);
				break;
			default:
				break;
			}
		}
	}
}
