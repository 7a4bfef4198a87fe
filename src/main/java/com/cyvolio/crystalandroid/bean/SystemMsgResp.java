/*
 * Gson response for system messages: the JSON "list" array lands in msg, and the getter turns a
 * missing array into an empty one.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SystemMsgResp extends CommonResp {
	@SerializedName("list")
	@Expose
	private Msg[] msg;

	/**
	 * Never null: a missing list reads as no messages.
	 */
	public Msg[] getMsg() {
		return msg == null ? new Msg[0] : msg;
	}
}
