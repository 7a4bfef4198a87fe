/*
 * Starts a WeChat payment in two steps. It first asks the server to create an order, then, if the
 * server accepts, sends a payment request built from the server's reply. A failure at either step
 * only shows a toast; nothing is retried.
 */
package com.cyvolio.redcrystalandroid.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.bean.PayOrderItemResp;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.share.ShareHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/*
 * 微信支付：服务端下单，再把支付请求交给微信，结果回到 WXPayEntryActivity
 */
public class PayHelper {
	private Context mContext;
	private IWXAPI mApi;

	private PayHelper(Context context) {
		mContext = context;
		mApi = WXAPIFactory.createWXAPI(context, ShareHelper.APP_ID);
		mApi.registerApp(ShareHelper.APP_ID);
	}

	public static PayHelper getInstance(Context context) {
		return new PayHelper(context);
	}

	public void showPayEnter(String goods_id, int diamond_num, double sum, int num, int srcid) {
		AppRestClient.getSubmitOrder(goods_id, num, srcid, new ResponseCallback<PayOrderItemResp>() {
			@Override
			public void onSuccess(JSONObject jsonObject, PayOrderItemResp resp) {
				// A rejected order shows the server's own description and stops before anything is
				// stored or sent.
				if (!resp.isOK()) {
					Toast.makeText(mContext, resp.getReturnDesc(), Toast.LENGTH_SHORT).show();
					return;
				}
				// The order id is stored in preferences and in WXPayEntryActivity's static field
				// before the request goes out, so it is already in place when the payment result
				// arrives.
				PreferenceHelper.getInstance().setString(Const.ORDER_ID, resp.getOrderId());
				WXPayEntryActivity.mOrder_id = resp.getOrderId();
				// Every field, including the signature, is copied unchanged from the server's
				// reply.
				PayReq req = new PayReq();
				req.appId = resp.getAppid();
				req.partnerId = resp.getPartnerid();
				req.prepayId = resp.getPrepayid();
				req.nonceStr = resp.getNoncestr();
				req.timeStamp = resp.getTimestamp();
				req.packageValue = resp.getPackageValue();
				req.sign = resp.getSign();
				mApi.sendReq(req);
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				Toast.makeText(mContext, "下单失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
