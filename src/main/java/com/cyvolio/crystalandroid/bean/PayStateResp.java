/*
 * Gson-mapped payment status reply holding a state code, the amount paid, the payment time as text
 * and a diamond count. Each value has a plain getter and setter.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayStateResp extends CommonResp {
	@Expose
	@SerializedName("pay_state")
	private int pay_state;
	
	@Expose
	@SerializedName("pay_money")
	private double pay_money;
	
	/**
	 * The time is kept as the raw JSON string and is not parsed or checked here.
	 */
	@Expose
	@SerializedName("pay_time")
	private String pay_time;
	
	@Expose
	@SerializedName("diamond")
	private int diamond;

	public int getPay_state() {
		return pay_state;
	}

	public void setPay_state(int pay_state) {
		this.pay_state = pay_state;
	}

	public double getPay_money() {
		return pay_money;
	}

	public void setPay_money(double pay_money) {
		this.pay_money = pay_money;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public int getDiamond() {
		return diamond;
	}

	public void setDiamond(int diamond) {
		this.diamond = diamond;
	}
	
	
}
