/*
 * Gson-mapped reply carrying a per-device stat list along with count, working and speed fields.
 * The helper methods work only from the list: one sums device speeds, and two report whether any
 * device is upgradable or optimizable. A null list makes each helper return 0 or false.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DevicesStatResp extends CommonResp {
	@Expose
	@SerializedName("info")
	private List<DeviceStatResp> mDevicesStat;
	@Expose
	@SerializedName("c")
	private int count;
	@Expose
	@SerializedName("working")
	private int working;
	
	@Expose
	@SerializedName("sm")
	public int totalZHUANQIANBAOSpeed;
	
	@Expose
	@SerializedName("s")
	public int totalSpeed;
	
	public int getCount(){
		return count;
	}
	
	public List<DeviceStatResp> getDevicesStat(){
		return mDevicesStat;
	}
		
	/**
	 * A value of -1 means the sum has not been computed yet. The first getTotalSpeed call with a
	 * non-null list fills it, and later calls reuse it, so changes to the list after that are not
	 * counted.
	 */
	private int cache_totalSpeed = -1;

	public int getTotalSpeed(){
		
		if(mDevicesStat != null){
			if (cache_totalSpeed < 0) {
				cache_totalSpeed = 0;
				for (DeviceStatResp dev : mDevicesStat) {
					cache_totalSpeed += dev.getSpeedValue();
				}
			}
			return cache_totalSpeed;
		}
		
		return 0;
	}
	
	/**
	 * Stops at the first device that reports an upgrade, so only an empty or null list, or one
	 * with no such device, gives false.
	 */
	public boolean getUpgrade(){
		if(mDevicesStat != null){
			for(int i = 0; i < mDevicesStat.size(); i++){
				DeviceStatResp d = mDevicesStat.get(i);
				if(d.isUpgrade()){
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean getOptimizable(){
		if(mDevicesStat != null){
			for(int i = 0; i < mDevicesStat.size(); i++){
				DeviceStatResp d = mDevicesStat.get(i);
				if(d.isOptimizable())
					return true;
			}
		}
		
		return false;
	}

	public int getWorking() {
		return working;
	}

	public void setWorking(int working) {
		this.working = working;
	}
	
	
}
