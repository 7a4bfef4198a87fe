/* Stand-in for the WeChat SDK's shared message (not served). */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title, description;
	public byte[] thumbData;
}
