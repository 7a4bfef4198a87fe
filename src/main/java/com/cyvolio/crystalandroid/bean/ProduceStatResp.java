/*
 * Holds a device's hourly output for one day: an end timestamp dt in seconds and an array of
 * hourly values. The helpers read values by index with bounds checks, find the peak value and its
 * slot, and turn an offset into an hour label counted back from dt.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 设备一天内每小时产能
 *
 **/

public class ProduceStatResp extends CommonResp {
	
	/**
	 * With getTimeByOffset, offsets 0 through 24 give 25 hour labels, from 24 hours before dt up
	 * to dt's own hour.
	 */
	public static final int COUNT = 25;
	
	@Expose
	@SerializedName("dt")
	private long date;
	
	@Expose
	@SerializedName("hourly_list")
	private double[] produce;
	
	
	
	/**
	 * A missing list and an empty one both count as empty.
	 */
	public boolean isEmpty() {
		return produce == null || produce.length == 0;
	}



	public void setProduce(double[] produce) {
		this.produce = produce;
	}




	
	public String getTimeByOffset(int offset) {
		
		long endMillis = date * 1000;
		// Steps back 24 - offset hours. For example, with dt at 15:30 local time, offset 20 gives
		// 11:30, which is labelled "11:00".
		long hourMillis = endMillis - (60 * 60 * 1000L * (24 - offset));
		
		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(hourMillis);
	
		return c.get(Calendar.HOUR_OF_DAY) + ":" + "00";
	}

	public double getProduce(int index) {
		return (produce != null && index >= 0 &&
			index < produce.length) ?
			produce[index] : 0;
	}
	
	
	/**
	 * Because max starts at 0, a null array, or one holding only negative values, reports 0.
	 */
	public double getMaxProduce() {
		double max = 0;
		if (produce != null) {
			for (double s : produce) {
				max = Math.max(s, max);
			}			
		}
		return max;
	}
	
	public int getMaxProduceIndex() {
		int index = 0;
		if (!isEmpty()) {
			double max = produce[0];
			for (int i = 1; i < produce.length; i++) {
				// Using >= moves ties to the later slot, so {2,5,5} gives index 2. An empty or
				// null array gives 0.
				if (produce[i] >= max) {
					index = i;
					max = produce[i];
				}
			}
		}
		return index;
	}
	
	
	
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The kk pattern prints hours 1-24, so midnight shows as 24.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		sb.append("date:").append(sdf.format(new Date(date * 1000)));
		sb.append(" speed:");
		if (produce != null) {
			for (int i = 0; i < produce.length; i++) {
				sb.append(produce[i]).append(" ");
			}			
		} 
		return sb.toString();
	}
	
	
	
}
