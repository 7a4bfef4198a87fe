/*
 * Paged list of crystal income and expense records, plus date helpers used to show them. total and
 * p give the page count and the current page. Each item stores its time in seconds and turns it
 * into a Date on request.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CrystalRecordResp extends CommonResp {// 水晶收支记录
	@SerializedName("total")
	@Expose
	public int totalPage;

	@SerializedName("p")
	@Expose
	public int currentPage;

	@SerializedName("list")
	@Expose
	public RecordItem[] recordList;

	public static int getYear(Date date) {
		return field(date, Calendar.YEAR);
	}

	/**
	 * Calendar months are zero-based, so the +1 turns month index 2 into 3.
	 */
	public static int getMonth(Date date) {
		return field(date, Calendar.MONTH) + 1;
	}

	public static int getDay(Date date) {
		return field(date, Calendar.DAY_OF_MONTH);
	}

	/**
	 * Uses a new default-zone Calendar each call, so results follow the device's time zone.
	 */
	private static int field(Date date, int field) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(field);
	}

	public static String getMDString(Date date) {
		// M and d are unpadded, so single-digit months and days stay one digit.
		return new SimpleDateFormat("M月d日").format(date);
	}

	public static String getHMSString(Date date) {
		return new SimpleDateFormat("HH:mm:ss").format(date);
	}

	public static String getDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static class RecordItem {
		@SerializedName("txt")
		@Expose
		public String text;

		@SerializedName("num")
		@Expose
		public long amount;

		@SerializedName("tm")
		@Expose
		public long date;// 秒

		@SerializedName("tp")
		@Expose
		public int type;// 0 收入，1 支出

		public Date getDate() {
			// Seconds become milliseconds. The product is long arithmetic, since date is long, so
			// it cannot overflow int.
			return new Date(date * 1000);
		}
	}
}
