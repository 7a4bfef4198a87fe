/*
 * Base bean for every server answer. It holds the return code and description from keys "r" and
 * "rd"; isOK compares the code with ErrCode.OK.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyvolio.crystalandroid.constant.ErrCode;

public class CommonResp {
	public static final String TAG = "CommonResp";

	/**
	 * A missing "r" key leaves this at 0.
	 */
	@SerializedName("r")
	@Expose
	public int returnCode;// 返回码 0成功

	@SerializedName("rd")
	@Expose
	public String returnDesc;// 返回描述

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnDesc() {
		return returnDesc;
	}

	public boolean isOK() {
		return returnCode == ErrCode.OK;
	}

	@Override
	public String toString() {
		return "r:" + returnCode + " rd:" + returnDesc;
	}
}
