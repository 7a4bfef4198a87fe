/*
 * Entry screen that routes to login, registration or one of two agreement pages, and closes the
 * whole application on a second back press within two seconds. onClick dispatches each tapped view
 * by its id. Back presses go through onPressBack, which keeps the time of the previous press in
 * mLastPressBackTime.
 */
package com.cyvolio.crystalandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.redcrystalandroid.R;

public class LoginAndRegisterActivity extends BaseActivity implements View.OnClickListener{

	private View mLogin;
	private View mRegister;
	
	private View mXLProtocol;
	private View mCrystalProtocol;
	
	private String xl_protocol = "http://portal.example/index.php?r=kcv2/netagreement";
	private String xl_titile = "用户协议";
	
	private String crystal_protocol = "http://portal.example/index.php?r=useragreement";
	private String crystal_titile = "用户协议";
	
	
	/**
	 * Zero at start, so the very first back press always looks older than the gap and only shows
	 * the hint toast.
	 */
	private long mLastPressBackTime= 0;
	private final long BACK_TIME_GAP = 2*1000;
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity, such as the
	 * application context.
	 */
	public static void startLoginRegisterActivity(Context context){
		Intent i = new Intent(context,LoginAndRegisterActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register);
		mLogin = findViewById(R.id.login_btn);
		mRegister = findViewById(R.id.register_btn);
		
		mXLProtocol = findViewById(R.id.xl_protocol_tv);
		mCrystalProtocol = findViewById(R.id.crystal_protocol_tv);
		
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mXLProtocol.setOnClickListener(this);
		mCrystalProtocol.setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.xl_protocol_tv:
			// Both agreement pages open in HelpActivity with the same flag pair; only the URL
			// differs, since both titles hold the same text.
			HelpActivity.startActivity(this,xl_protocol,xl_titile,true,false);
			break;
		case R.id.crystal_protocol_tv:
			HelpActivity.startActivity(this,crystal_protocol,crystal_titile,true,false);
			break;
		case R.id.register_btn:
			RegisterActivity.startActivity(this);
			break;
		case R.id.login_btn:
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		onPressBack();
	}
	
	/**
	 * Example: presses at 10000 ms and 11500 ms give a gap of 1500, which is not over 2000, so the
	 * app exits. A following press at 14000 ms shows the toast again, because every press
	 * overwrites the stored time.
	 */
	private void onPressBack() {
		long curPressBackTime = System.currentTimeMillis();
		long diffTime = curPressBackTime - mLastPressBackTime;
		mLastPressBackTime = curPressBackTime;
		if (diffTime > BACK_TIME_GAP) {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_LONG).show();
		} else {
			CrystalApplication.getInstance().exitAplication();
		}
	}
	
}
