/*
 * One system message as sent by the server and stored locally. Its JSON "id" fills servId.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Msg {// 系统消息
	@SerializedName("id")
	@Expose
	private long servId;

	@SerializedName("title")
	@Expose
	private String title;

	@SerializedName("content")
	@Expose
	private String content;

	@SerializedName("time")
	@Expose
	private String time;

	/**
	 * Returns the same value as getServId.
	 */
	public long getId() {
		return servId;
	}

	public long getServId() {
		return servId;
	}

	public void setServId(long servId) {
		this.servId = servId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Kept as the server's string and shown unchanged in the message list.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
