/*
 * Describes one device in a status reply, read by Gson from short JSON keys. Static helpers turn a
 * state code or a type string into a label, a background drawable or an icon. State codes 0 to 5
 * feed formatDeviceSwitch and getDeviceSwitchBg, while the nm value returned by getDeviceType
 * feeds getDeviceIcon and getDeviceFlagName. The two URL getters append the nickname saved in
 * preferences, so they read shared app state on every call.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

import java.net.URLEncoder;
import java.util.List;

public class DeviceStatResp extends CommonResp {//设备状态

    /**
     * These are the codes sent in st, and the helpers below map each of them; the text helper
     * treats any code outside 0 to 5 like 5.
     */
    public static final int DEVICE_STATE_PAUSE = 0;// 0-暂停 1-启用 2-断网 3-预热 4-休眠 5-异常（需要通过查询guardian设备状态）

    public static final int DEVICE_STATE_ON = 1;

    public static final int DEVICE_STATE_OFFLINE = 2;

    public static final int DEVICE_STATE_PREHEAT = 3;

    public static final int DEVICE_STATE_SLEEP = 4;

    public static final int DEVICE_STATE_EXCEPTION = 5;

    /**
     * getDeviceIcon and getDeviceFlagName match these as suffixes of the nm value, not by
     * equality.
     */
    public static final String DEVICE_TYPE_HW = "HW";
    public static final String DEVICE_TYPE_HW2 = "HW2";
    public static final String DEVICE_TYPE_PC = "PC";
    public static final String DEVICE_TYPE_RT = "Router";

    @SerializedName("dv_id")
    @Expose
    private String deviceId;

    /**
     * Stays 2 when the JSON has no st key, because Gson leaves a field untouched when no value
     * arrives for it.
     */
    @SerializedName("st")
    @Expose
    private int deviceSwitch = DEVICE_STATE_OFFLINE; //默认为2

    // 获取的总数 PC有的
    @SerializedName("c")
    @Expose
    private int amount;

    //当前设备提交速率 PC有的
    @SerializedName("s")
    @Expose
    private String speed;

    //设备限制速率 PC有的
    @SerializedName("speed")
    @Expose
    private String limit;

    //PC有的
    @SerializedName("hn")
    @Expose
    private String name;

    //路由器,硬件设备有的
    @SerializedName("nm")
    @Expose
    private String nm;
    //路由器 Repay
    @SerializedName("repay")
    @Expose
    private int returnprogress;

    // Pc,路由器,硬件设备有的
    @SerializedName("upgrade")
    @Expose
    private boolean upgrade;

    //PC,路由器,硬件设备是否可以优化
    @SerializedName("optimizable")
    @Expose
    private boolean optimizable;

    //PC,路由器,硬件设备yong的
    @SerializedName("url")
    @Expose
    private String diggerurl;

    //PC,路由器,硬件设备yong的,应用市场的
    @SerializedName("store")
    @Expose
    private String mAppCenterUrl;

    //PC,路由器,硬件设备有的,功能列表
    @SerializedName("plugin_list")
    @Expose
    private List<PluginInfoResp> mPlugInfo;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceSwitch() {
        return deviceSwitch;
    }

    public void setDeviceSwitch(int deviceSwitch) {
        this.deviceSwitch = deviceSwitch;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * Unlike CurrentSpeedResp, a null or non-numeric speed yields 0.0 here without any logging.
     */
    public double getSpeedValue() {
        double retValue = 0.0;

        try {
            retValue = Double.parseDouble(this.speed);
        } catch (Exception e) {
        }

        return retValue;
    }

    public String getLimit() {
        return limit;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the nm field, which is the string the static icon and flag helpers take.
     */
    public String getDeviceType() {
        return nm;
    }

    public int getReturnprogress() {
        return returnprogress;
    }

    public void setReturnprogress(int returnprogress) {
        this.returnprogress = returnprogress;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public boolean isOptimizable() {
        return optimizable;
    }

    public void setOptimizable(boolean optimizable) {
        this.optimizable = optimizable;
    }

    public String getDiggerurl() {
        if (diggerurl == null || diggerurl.equals("")) {
            return "file:///android_asset/error_h5/sorry.html";
        }
        return diggerurl + "&user_name=" + URLEncoder.encode(PreferenceHelper.getInstance().getString(Const.NICK_NAME, ""));
    }

    public void setDiggerurl(String diggerurl) {
        this.diggerurl = diggerurl;
    }

    /**
     * Appends the same user_name suffix as getDiggerurl but has no fallback for an empty value, so
     * the stored value is used as it stands.
     */
    public String getmAppCenterUrl() {
        return mAppCenterUrl + "&user_name=" + URLEncoder.encode(PreferenceHelper.getInstance().getString(Const.NICK_NAME, ""));
    }

    public void setmAppCenterUrl(String mAppCenterUrl) {
        this.mAppCenterUrl = mAppCenterUrl;
    }

    public List<PluginInfoResp> getmPlugInfo() {
        return mPlugInfo;
    }

    public void setmPlugInfo(List<PluginInfoResp> mPlugInfo) {
        this.mPlugInfo = mPlugInfo;
    }

    /**
     * Adds the id, state code and limit to CommonResp's text; speed and the other fields are left
     * out.
     */
    @Override
    public String toString() {
        return super.toString() + " devideId:" + deviceId + " state:" + deviceSwitch
                + " limit:" + limit;
    }

    /**
     * Any code outside 0 to 4 gives the same label as 5, both through the default case and through
     * the initial value.
     */
    public static String formatDeviceSwitch(int iSwitch) {
        String ret = "异常";

        switch (iSwitch) {
            case DEVICE_STATE_PAUSE:
                ret = "暂停";
                break;
            case DEVICE_STATE_ON:
                ret = "工作";
                break;
            case DEVICE_STATE_OFFLINE:
                ret = "断网";
                break;
            case DEVICE_STATE_PREHEAT:
                ret = "预热";
                break;
            case DEVICE_STATE_SLEEP:
                ret = "休眠";
                break;
            case DEVICE_STATE_EXCEPTION:
                ret = "异常";
                break;
            default:
                ret = "异常";
                break;
        }

        return ret;
    }

    /**
     * 0 maps to gray, 2 to red, and 1, 3 and 4 to blue. 5 and any unknown code keep the initial
     * yellow, since no case matches them.
     */
    public static int getDeviceSwitchBg(int iSwitch) {
        int ret = R.drawable.device_state_bg_yellow;
        switch (iSwitch) {
            case DEVICE_STATE_PAUSE:
                ret = R.drawable.device_state_bg_gray;
                break;
            case DEVICE_STATE_ON:
                ret = R.drawable.device_state_bg_blue;
                break;
            case DEVICE_STATE_OFFLINE:
                ret = R.drawable.device_state_bg_red;
                break;
            case DEVICE_STATE_SLEEP:
                ret = R.drawable.device_state_bg_blue;
                break;
            case DEVICE_STATE_PREHEAT:
                ret = R.drawable.device_state_bg_blue;
                break;
        }
        return ret;
    }

    /**
     * The HW test runs first, but a value ending in HW2 does not end in HW, so "PC_HW2" reaches
     * the second branch. Null or any other suffix, such as "Router", gives the router icon.
     */
    public static int getDeviceIcon(String deviceType){
        return deviceType != null && deviceType.endsWith(DEVICE_TYPE_HW) ? R.drawable.crystal_digger_hw
                : deviceType != null && deviceType.endsWith(DEVICE_TYPE_HW2) ? R.drawable.crystal_digger_hw2
                :  R.drawable.crystal_digger_router;
    }

    /**
     * Uses the same suffix order as getDeviceIcon: HW gives 一代, HW2 gives 二代, and null or any
     * other value gives an empty string.
     */
    public static String getDeviceFlagName(String deviceType){
        return  deviceType != null && deviceType.endsWith(DEVICE_TYPE_HW) ? "一代"
                : deviceType != null && deviceType.endsWith(DEVICE_TYPE_HW2) ? "二代"
                : "";

    }

}
