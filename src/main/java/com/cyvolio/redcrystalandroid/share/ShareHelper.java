/*
 * Sends one WeChat share request, either to a chat or to the timeline. With a bitmap it shares the
 * image plus a small JPEG preview; without one it shares the link as a web page. Every getInstance
 * call builds a new instance, which creates and registers its own API object.
 */
package com.cyvolio.redcrystalandroid.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/*
 * 微信分享：type 4 分享给好友，1 分享到朋友圈；有图分享图片，否则分享网页
 */
public class ShareHelper {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final int THUMB_SIZE = 120;
	private IWXAPI mApi;

	private ShareHelper(Context context) {
		mApi = WXAPIFactory.createWXAPI(context, APP_ID);
		mApi.registerApp(APP_ID);
	}

	public static ShareHelper getInstance(Context context) {
		return new ShareHelper(context);
	}

	public void toShare(int type, String description, String title, String icon, String link, Bitmap bitmap) {
		int scene;
		// Only types 4 and 1 are handled; any other type returns without sending anything.
		if (type == 4) {
			scene = SendMessageToWX.Req.WXSceneSession;
		} else if (type == 1) {
			scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			return;
		}
		WXMediaMessage msg = new WXMediaMessage();
		if (bitmap != null) {
			msg.mediaObject = new WXImageObject(bitmap);
			// The preview is 120 wide and keeps the bitmap's aspect ratio, so 600x900 gives
			// 120x180. Both max(1, ...) calls keep the height at least 1 and avoid dividing by a
			// zero width.
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,
					Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth())), true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
			msg.thumbData = out.toByteArray();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = link;
			msg.mediaObject = webpage;
		}
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The share kind plus the current time in milliseconds tells one request from another.
		req.transaction = (bitmap != null ? "img" : "webpage") + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		mApi.sendReq(req);
	}
}
