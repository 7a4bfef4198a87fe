/* Stand-in for the WeChat SDK's shared picture (not served). */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	/**
	 * This stub keeps the Bitmap as it is, while the SDK's constructor compresses it into
	 * imageData bytes.
	 */
	public final Bitmap bitmap;

	public WXImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
