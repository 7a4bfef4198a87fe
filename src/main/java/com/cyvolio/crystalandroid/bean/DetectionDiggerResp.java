/*
 * Answer that says whether to show a capability hint, with its text and link.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DetectionDiggerResp extends CommonResp {// 赚钱宝能力提示
	@SerializedName("show")
	@Expose
	private int show;

	@SerializedName("info")
	@Expose
	private String info;// URL编码

	@SerializedName("url")
	@Expose
	private String url;// URL编码

	public boolean isShow() {
		// Only the value 1 shows the hint; 0, 2 or a missing key do not.
		return show == 1;
	}

	public String getInfo() {
		return info;
	}

	/**
	 * Returned as received, still encoded.
	 */
	public String getUrl() {
		return url;
	}
}
