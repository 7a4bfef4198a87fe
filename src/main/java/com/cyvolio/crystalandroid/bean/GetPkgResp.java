/*
 * Answer to a red-packet withdrawal: the amount, a share image, a remark and a type.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetPkgResp extends CommonResp {// 提现微信红包
	@SerializedName("m")
	@Expose
	public double money;

	@SerializedName("img")
	@Expose
	public String mShareImg;

	@SerializedName("remark")
	@Expose
	public String mRemark;

	@SerializedName("type")
	@Expose
	public int type;// 非0时显示rd
}
