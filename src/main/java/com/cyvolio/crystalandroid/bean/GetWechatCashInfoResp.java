/*
 * Gson-mapped reply about WeChat cash withdrawal: whether today is a draw day, whether WeChat is
 * bound, a time tip, and the draw_flag marker.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetWechatCashInfoResp extends CommonResp{
	@Expose
	@SerializedName("is_tm")
	private int isDrawCashDay;
		
	@Expose
	@SerializedName("is_bd")
	private int isBindWechat;
	
	@Expose
	@SerializedName("tm_tip")
	private String drawCashTimetip;
	/**
	 *draw_flag", 0表示用户从未领取过微信红包,1表示领取过了 
	 */
	@Expose
	@SerializedName("draw_flag")
	private int isNeverGetpkg;

	public int getIsDrawCashDay() {
		return isDrawCashDay;
	}

	public int getIsBindWechat() {
		return isBindWechat;
	}

	/**
	 * Turns the draw_flag code into a boolean. 0 means the red packet was never received and gives
	 * true; 1, or any other value, gives false.
	 */
	public boolean getNeverGetpkg() {
		return isNeverGetpkg == 0;
	}

	public String getDrawCashTimetip() {
		return drawCashTimetip;
	}
	
	
}
