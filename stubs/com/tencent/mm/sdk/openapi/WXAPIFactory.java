/* Stand-in for the WeChat SDK (not served). */
// No WeChat here: a pay request is answered unpaid (cancelled by the user, errCode -2) by starting the app's
// .wxapi.WXPayEntryActivity with the result, unless a test called setNextPayPaid(true) (then errCode 0, once); a
// share request is only kept (lastShare()).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "_wxapi_errcode";
	private static boolean sNextPayPaid;
	private static SendMessageToWX.Req sLastShare;

	/** For tests only: the next pay request is answered paid. */
	public static void setNextPayPaid(boolean paid) {
		sNextPayPaid = paid;
	}

	/** For tests: the last share request handed over. */
	public static SendMessageToWX.Req lastShare() {
		return sLastShare;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req instanceof PayReq) {
					Intent it = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
					it.putExtra(EXTRA_ERR_CODE, sNextPayPaid ? 0 : -2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sNextPayPaid = false;
					context.startActivity(it);
				} else {
					sLastShare = (SendMessageToWX.Req) req;
				}
				// This stub always answers true and checks no field of the request. The SDK's
				// sendReq returns false when WeChat is missing or the request fails its own
				// argument check.
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
