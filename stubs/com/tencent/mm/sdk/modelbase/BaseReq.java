/* Stand-in for the WeChat SDK's request base (not served). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
