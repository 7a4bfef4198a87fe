/*
 * Order answer carrying the server's order id and the signed parameters for starting a payment,
 * all kept as strings, timestamp included.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayOrderItemResp extends CommonResp {// 微信支付下单
	@SerializedName("order_id")
	@Expose
	private String orderId;

	@SerializedName("appid")
	@Expose
	private String appid;

	@SerializedName("partnerid")
	@Expose
	private String partnerid;

	@SerializedName("prepayid")
	@Expose
	private String prepayid;

	@SerializedName("noncestr")
	@Expose
	private String noncestr;

	@SerializedName("timestamp")
	@Expose
	private String timestamp;

	/**
	 * The JSON key is package, a Java keyword, so the field needs another name.
	 */
	@SerializedName("package")
	@Expose
	private String packageValue;

	@SerializedName("sign")
	@Expose
	private String sign;

	public String getOrderId() {
		return orderId;
	}

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getSign() {
		return sign;
	}
}
