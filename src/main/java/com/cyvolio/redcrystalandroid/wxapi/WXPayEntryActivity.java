/*
 * Handles the result callback of a WeChat payment: the SDK API object parses the launching or new
 * intent and calls back onResp, which maps the response code to a tip message. On a success code
 * it reads the stored order id and asks the server for the order state; a confirmed payment
 * updates the diamond count through the native helper and calls a JavaScript function in any open
 * web view. The title and OK button stay hidden until setContent shows a message. A network
 * listener, registered between onStart and onStop, warns when connectivity drops.
 */
package com.cyvolio.redcrystalandroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.cyvolio.crystalandroid.GameCpp;
import com.cyvolio.crystalandroid.HelpActivity;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.JniHelper;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.bean.PayStateResp;
import com.cyvolio.crystalandroid.broadcast.GlobalBroadcast;
import com.cyvolio.crystalandroid.broadcast.NetworkStateListener;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.util.XLLog;
import com.cyvolio.redcrystalandroid.R;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	public static String mOrder_id="";
    private IWXAPI api;
    
    private View mTtile;
    private TextView mTips_tv;
    private View 	 mOkView;
	
    /**
     * Receives connectivity broadcasts; the intent is expected to carry a NetworkInfo under
     * "networkInfo".
     */
    private NetworkStateListener mNetworkListener = new NetworkStateListener() {
		@Override
		public void onNetworkStateChange(Intent intent) {
			NetworkInfo info = intent.getParcelableExtra("networkInfo");
			if(!info.isConnected()){
				setContent("网络不稳定，请稍后再试，");
			}
		}
	};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
		initUI();
        
		// handleIntent dispatches the result to onReq or onResp of this activity, so initUI must
		// run first for setContent to find its views.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }
    
	@Override
	protected void onStart() {
		super.onStart();		
		GlobalBroadcast.registerBroadcastListener(mNetworkListener);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GlobalBroadcast.unregisterBroadcastListener(mNetworkListener);
	}
	
	private void initUI(){
		mTtile 		= findViewById(R.id.title);
		mTips_tv 	= (TextView) findViewById(R.id.tips);
		mOkView 	= findViewById(R.id.ok_btn);
		mOkView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTtile.setVisibility(View.INVISIBLE);
		mOkView.setVisibility(View.INVISIBLE);
	}
	
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		XLLog.log("mao","onPayFinish, onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		XLLog.log("mao","onPayFinish, errCode = " + resp.errCode+",getIntent="+getIntent());

		if (resp.errCode == 0) {//成功
			
			// Falls back to a fixed default id when no order id was saved.
			String order_id = PreferenceHelper.getInstance().getString(Const.ORDER_ID, "12345678");
			XLLog.log("mao","onPayFinish ok order_id="+order_id+",PreferenceHelper="+PreferenceHelper.getInstance()
					+",mOrder_id="+mOrder_id+",Const.ORDER_ID_VALUE="+Const.ORDER_ID_VALUE);
			
			ResponseCallback<PayStateResp> queryOrderCallback = new ResponseCallback<PayStateResp>(this){
				@Override
				public void onFailure(int statusCode, Throwable throwable) {
					super.onFailure(statusCode, throwable);	
					XLLog.log("mao","QueryOrder onFailure paramThrowable="+throwable);
					
					setContent("充值异常，请稍后再试，");
				}
				
				@Override
				public void onSuccess(JSONObject jsonObject,
						PayStateResp payState) {
					super.onSuccess(jsonObject, payState);	
					XLLog.log("mao","QueryOrder onSuccess paramJSONObject="+jsonObject);
					
					// The server's description is shown even when the state is not OK or not paid.
					setContent(payState.getReturnDesc());
					if (payState.isOK()){
						XLLog.log("mao","onPayFinish, onSuccess ");
						// Only pay state 1 credits diamonds. The count goes to the native side as
						// a string, e.g. 60 becomes "60", and into the call PaySuccessWxFn('60').
						switch (payState.getPay_state()) {
						case 1:
							// 支付成功
							int diamond = payState.getDiamond();
							JniHelper.changeDiamon(String.valueOf(diamond), "");
							if( GameCpp.m_webView != null)
								GameCpp.m_webView.loadUrl( "javascript:PaySuccessWxFn('"+diamond+"')");
							if( HelpActivity.mWebView != null)
								HelpActivity.mWebView.loadUrl( "javascript:PaySuccessWxFn('"+diamond+"')");
							
						
						break;
						default:
							break;
						}					
					}
				}

			};

			// The query runs asynchronously; its callback later updates this activity's views.
			AppRestClient.getQueryOrder(order_id, queryOrderCallback);
			
		}
		if(resp.errCode == -2){// 用户取消
			setContent("已取消支付，获得0个钻石。");
		}
		
		if (resp.errCode == -3) {//支付失败
			setContent("支付失败");
		}

	}
	
	/**
	 * Reveals the title and OK button together with the message, so the user can dismiss the
	 * screen.
	 */
	private void setContent(String str){
		mTips_tv.setText(str);
		mTtile.setVisibility(View.VISIBLE);
		mOkView.setVisibility(View.VISIBLE);
	}
}
