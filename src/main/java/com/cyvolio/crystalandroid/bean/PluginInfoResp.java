/*
 * Describes one plugin returned by the server: its key, a numeric status, a name, a package
 * string, a logo, and flags for an available upgrade and for being new. Every field has a plain
 * getter and setter, with no logic behind them.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 插件信息
 *
 */
public class PluginInfoResp extends CommonResp{
	
	
	@Expose
	@SerializedName("key")
	private String key;
	
	/**
	 * The status code is stored as received, and this class gives its values no meaning.
	 */
	@Expose
	@SerializedName("status")
	private int status;
	
	@Expose
	@SerializedName("name")
	private String name;
	
	@Expose
	@SerializedName("upgrade")
	private boolean upgrade;
	
	@Expose
	@SerializedName("new_plugin")
	private boolean new_plugin;
	
	/**
	 * The JSON key "package" is a Java reserved word, so SerializedName binds it to the field
	 * package_s.
	 */
	@Expose
	@SerializedName("package")
	private String package_s;
	
	@Expose
	@SerializedName("logo")
	private String logo;
	

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackage_s() {
		return package_s;
	}

	public void setPackage_s(String package_s) {
		this.package_s = package_s;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public boolean isUpgrade() {
		return upgrade;
	}

	public void setUpgrade(boolean upgrade) {
		this.upgrade = upgrade;
	}

	public boolean isNew_plugin() {
		return new_plugin;
	}

	public void setNew_plugin(boolean new_plugin) {
		this.new_plugin = new_plugin;
	}
}
