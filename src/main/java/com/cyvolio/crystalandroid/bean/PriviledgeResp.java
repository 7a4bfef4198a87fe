/*
 * Privilege answer used right after login. On an OK answer LoginActivity caches the privilege per
 * user id and stores mid and phone.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriviledgeResp extends CommonResp {
	@SerializedName("mid")
	@Expose
	private String mid;

	@SerializedName("phone")
	@Expose
	private String phone;

	@SerializedName("chk_phone")
	@Expose
	private int chk_phone;// 大于0可修改绑定手机

	public String getMid() {
		return mid;
	}

	public String getPhone() {
		return phone;
	}

	public int getChk_phone() {
		return chk_phone;
	}

	@SerializedName("privilege")
	@Expose
	private int privilege;// 用户权限，Const.KEY_CLIENT 为关键客户

	public int getPrivilege() {
		return privilege;
	}
}
