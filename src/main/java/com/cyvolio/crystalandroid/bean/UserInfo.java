/*
 * Gson-mapped user record with an id, coin and crystal balances, and a password-set flag. It has
 * no accessors, so only reflection, as Gson uses, reaches these fields.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {
	
	/**
	 *@value user id
	 */
	@Expose
	@SerializedName("id")
	private String userId;
	
	/**
	 *@value coin
	 */
	@Expose
	@SerializedName("cin_a")
	private double coinAmount;
	
	/**
	 *@value crystal
	 */
	@Expose
	@SerializedName("cs_a")
	private double crystalAmount;
	
	/**
	 *@value 用户是否设置过密码
	 */
	@Expose
	@SerializedName("p")
	private int passwdStat;
}
