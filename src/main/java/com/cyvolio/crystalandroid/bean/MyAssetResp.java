/*
 * My-assets answer: usable red crystal, the withdrawable amount, and the fields of the exchange
 * area. Most fields are private and read through getters named after their JSON keys; exchangeDes
 * is public. getShow and getShowTitle return the raw integers with no mapping.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyAssetResp extends CommonResp {// 我的资产
	@SerializedName("red_a")
	@Expose
	private double redCanUse;// 可用红晶

	@SerializedName("wx_m")
	@Expose
	private double wechatPkg;// 可提现金额(元)

	@SerializedName("show")
	@Expose
	private int show;// 兑换区域

	@SerializedName("pic")
	@Expose
	private String pic;

	@SerializedName("big_title")
	@Expose
	private String big_title;

	@SerializedName("des")
	@Expose
	public String exchangeDes;

	@SerializedName("icon")
	@Expose
	private String icon;

	@SerializedName("act_id")
	@Expose
	private int act_id;

	@SerializedName("url_e")
	@Expose
	private String url_e;

	@SerializedName("show_title")
	@Expose
	private int showTitle;

	public double getRedCanUse() {
		return redCanUse;
	}

	public double getWechatPkg() {
		return wechatPkg;
	}

	public int getShow() {
		return show;
	}

	public String getPic() {
		return pic;
	}

	public String getBig_title() {
		return big_title;
	}

	public String getIcon() {
		return icon;
	}

	public int getAct_id() {
		return act_id;
	}

	public String getUrl_e() {
		return url_e;
	}

	public int getShowTitle() {
		return showTitle;
	}
}
