/*
 * Gson response that carries one string, read from the JSON "url" field, next to the fields it
 * inherits from CommonResp.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VertifyImgResp extends CommonResp {// 图片验证码地址
	@SerializedName("url")
	@Expose
	private String url;

	public String getUrl() {
		return url;
	}
}
