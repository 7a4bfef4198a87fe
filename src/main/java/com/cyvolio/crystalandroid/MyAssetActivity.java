/*
 * Shows the user's usable crystal balance, the withdrawable amount and an optional exchange area,
 * all filled from one asset request. The request runs on every resume and whenever a local
 * broadcast with action "getMyAsset" arrives. sendBRGetMyAsset sends that broadcast, and the
 * receiver registered in onCreate handles it until onDestroy. An OK reply enables the withdraw and
 * exchange views, formats the balance and, when the server flags it, fills the exchange area
 * through showActivity. Failed requests are retried up to three times.
 */
package com.cyvolio.crystalandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.bean.MyAssetResp;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.ConvertUtil;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.util.XLLog;
import com.cyvolio.redcrystalandroid.R;

import java.net.URLDecoder;

import org.json.JSONObject;

public class MyAssetActivity extends BaseActivity {
	private View getpkgTV;
	private View changeTV;
	private ImageView changeIv;
	private TextView tvExchangeName;
	private TextView tvExchange;
	private TextView tvCrystalCanUse;
	private TextView tvWechatPkg;
	private ImageView exchange_icon_tips;
	private View exchange_icon_dot;
    /**
     * Withdrawable amount from the last OK reply, handed to GetPkgActivity on tap.
     */
    private double moneyNumberServer;
    /**
     * Default exchange page; replaced by any non-empty URL from a reply and kept across later
     * replies.
     */
    private String exchangeUrl="https://portal.example/?r=kcv2/exsj";
	/**
	 * Counts consecutive failures; any successful reply resets it to zero.
	 */
	private int reTryCntForGetMyAsset = 0; // 重试的次数

	public static void startActivity(Activity context){
		Intent intent = new Intent(context,MyAssetActivity.class);
		context.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.myasset_activity);
		super.onCreate(savedInstanceState);
		getpkgTV = findViewById(R.id.getpkg);
		
		
		changeIv = (ImageView) findViewById(R.id.exchange_icon);
		tvExchangeName = (TextView) findViewById(R.id.exchange_name);
		tvExchange = (TextView) findViewById(R.id.exchange_deviceStat);
		changeTV = findViewById(R.id.change);
		exchange_icon_tips = (ImageView)findViewById(R.id.exchange_icon_tips);
		exchange_icon_dot = findViewById(R.id.exchange_icon_dot);
		tvCrystalCanUse = (TextView) findViewById(R.id.tvCrystalCanUse);
		tvWechatPkg = (TextView) findViewById(R.id.tvWechatPkg);
		// Both action views stay disabled until an OK asset reply arrives.
		getpkgTV.setEnabled(false);
		getpkgTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetPkgActivity.startActivity(MyAssetActivity.this,moneyNumberServer);
				ReportUtil.reportUserBehavior(ReportActionId.HAND_CLICK_TIXIAN);
			}
		});
		
		changeTV.setEnabled(false);
		bingdingTitleUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction("getMyAsset");
		// Registered here and removed in onDestroy, so refresh broadcasts reach only a live
		// instance.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
	}

	
	private void bingdingTitleUI() {
		mTitlebar.ivHeaderLeft.setVisibility(View.VISIBLE);
		mTitlebar.llFinish.setVisibility(View.VISIBLE);
		mTitlebar.llHeaderMy.setVisibility(View.INVISIBLE);
		mTitlebar.tvHeaderRight.setVisibility(View.INVISIBLE);
		mTitlebar.tvTitle.setText(getString(R.string.my_asset_title));
	}
	
	@Override
	protected String formatNumByRange(double initValue) {
		return String.valueOf(ConvertUtil.roundDown(String.valueOf(initValue),0));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getMyAsset();
	}

	

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 我的红晶刷新
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("getMyAsset")) {
				getMyAsset();
			}
		}
	};

	public static void sendBRGetMyAsset(Context context) {
		// The broadcast stays inside the app process, and the receiver matches it by the
		// "getMyAsset" action.
		Intent intent = new Intent(context,MyAssetActivity.class);
		intent.setAction("getMyAsset");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public void getMyAsset() {
		AppRestClient.getMyAsset(new ResponseCallback<MyAssetResp>(
				CrystalApplication.getInstance()) {
			@Override
			public void onSuccess(JSONObject response,final MyAssetResp myAssetResp) {
				reTryCntForGetMyAsset = 0;
				if(myAssetResp.isOK()){
					getpkgTV.setEnabled(true);
					changeTV.setEnabled(true);
					// Casting to long cuts the fraction first, so 12345.9 becomes 12345.0; values
					// above 9999999 show a fixed cap label instead.
					double canUse = (long)myAssetResp.getRedCanUse();
					if(canUse<=9999999){
						tvCrystalCanUse.setText(formatNumByRange(canUse));
					}else{
						tvCrystalCanUse.setText("1000w+");
					}
					moneyNumberServer = myAssetResp.getWechatPkg();
					// The amount text with the WeChat figure appears only when the usable balance
					// is over 100; at 100 or below, a fixed message is shown.
					if(canUse > 100){
						tvWechatPkg.setText(getString(R.string.wechat_unit,myAssetResp.getWechatPkg()));
						}else{
						tvWechatPkg.setText("可提现0元,努力挖水晶吧~");
					}
					// A positive show flag fills and reveals the exchange area; otherwise the area
					// is hidden.
					if(myAssetResp.getShow()>0){
						showActivity(myAssetResp);
					}else{
						changeTV.setVisibility(View.GONE);
					}
				}else{
					XLLog.e(TAG,myAssetResp.getReturnDesc());
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				XLLog.e(TAG, throwable.toString());
				// 重试3次
				if (reTryCntForGetMyAsset < 3) {
					getMyAsset();
				}
				reTryCntForGetMyAsset++;
			}
		});
	}

	/**
	 * 展示兑换区域
	 * @param myAssetResp
	 */
	protected void showActivity(final MyAssetResp myAssetResp) {
		// Image URLs are URL-decoded before loading; without a picture, a bundled drawable is
		// used.
		if(!TextUtils.isEmpty(myAssetResp.getPic())){
			ImageLoader.getInstance().displayImage(URLDecoder.decode(myAssetResp.getPic()), changeIv);
		}else{
			changeIv.setBackgroundResource(R.drawable.crystal_digger_exchange);
		}
		
		if(!TextUtils.isEmpty(myAssetResp.getBig_title())){
			tvExchangeName.setText(myAssetResp.getBig_title());
		}
		
		if(!TextUtils.isEmpty(myAssetResp.exchangeDes)){
			tvExchange.setText(myAssetResp.exchangeDes);
		}
		if(!TextUtils.isEmpty(myAssetResp.getIcon())){
			tvExchange.setTextColor(Color.RED);

			exchange_icon_tips.setVisibility(View.VISIBLE);	
			ImageLoader.getInstance().displayImage(URLDecoder.decode(myAssetResp.getIcon()), exchange_icon_tips);
			// The dot shows until this user opens the activity. Its key joins the stored user ID
			// and the activity ID, so "u1" and "7" give "u17", and the click handler sets that key
			// to true.
			if(PreferenceHelper.getInstance().getBoolean(PreferenceHelper.getInstance().getString(Const.USER_ID, "")+myAssetResp.getAct_id(),false))
			{
				exchange_icon_dot.setVisibility(View.GONE);
			}
			else
			{
				exchange_icon_dot.setVisibility(View.VISIBLE);
			}
		}else{
			// Without an icon, both the tip image and the dot are hidden.
			exchange_icon_tips.setVisibility(View.INVISIBLE);
			exchange_icon_dot.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(myAssetResp.getUrl_e())){
			exchangeUrl = myAssetResp.getUrl_e();
		}

		changeTV.setVisibility(View.VISIBLE);
		// The listener is replaced on each reply. It reads exchangeUrl at click time and passes
		// that reply's title and whether its getShowTitle is positive.
		changeTV.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {

				HelpActivity.startActivity(MyAssetActivity.this,exchangeUrl,myAssetResp.getBig_title(),myAssetResp.getShowTitle() > 0,true);
				PreferenceHelper.getInstance().setBoolean(PreferenceHelper.getInstance().getString(Const.USER_ID, "")+myAssetResp.getAct_id(), true);
				ReportUtil.reportUserBehavior(ReportActionId.HAND_CLICK_YIYUANDUOBAO);
			}
		});
	}
	
}
