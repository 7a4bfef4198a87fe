/*
 * Gson maps a server reply onto public fields, keyed by each @SerializedName and added to the
 * fields CommonResp carries. Two of those fields hold a nested CollectedInfo (pdc, info, url). The
 * getters for these turn a missing object into default values and URL-decode its text. Most other
 * members are plain accessors. Because the fields are public, callers may read or write them
 * directly or through the accessors.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.URLDecoder;

public class CrystalMineInfoResp extends CommonResp {//挖宝信息查询
    @SerializedName("td_not_in_a")
    @Expose
    public long uncollectedCrystal;// 今日待收取晶钻
    @SerializedName("td_box_pdc")
    @Expose
    public int todayBoxIncome;// 今日宝箱收益

    @SerializedName("steal_get")// 可领取偷子数 领取后secret_num也要更新
    @Expose
    public int steal_get;
    public boolean fake;

    @SerializedName("td_cm_pdc")
    @Expose
    public int todayCloudIncome;// 今日云挖矿收益

    @SerializedName("b_open")
    @Expose
    public int openedBoxCnt;// 打开的宝箱数

    @SerializedName("b_unget")
    @Expose
    public int ungetBoxCnt;// 未领取的宝箱数

    @SerializedName("b_miss")
    @Expose
    public int missedBoxCnt;// 错过的宝箱数

    @SerializedName("s_novice")
    @Expose
    public int s_novice;// 新手提示

    @SerializedName("s")
    @Expose
    public int secret_Cnt;// 偷到数(待领取)

    @SerializedName("td_c")
    @Expose
    public int crystal_num;// 晶钻总数

    @SerializedName("td_s")
    @Expose
    public int secret_num;// 偷子总数

    @SerializedName("w_zqb")
    @Expose
    public int crystal_device_num;// 赚钱宝

    @SerializedName("w_s")
    @Expose
    public int secret_device_num;// 高端设备

    @SerializedName("cm_num")
    @Expose
    public int cloudDeviceNum;// 云设备入口

    @SerializedName("dev_pc")
    @Expose
    public CollectedInfo todayMineIncome;// 今日传奇矿场收益

    /**
     * Read through the getZhuanqianbao methods below, which cope with a missing dev_m object;
     * todayMineIncome follows the same pattern through the getPCMine methods.
     */
    @SerializedName("dev_m")
    @Expose
    public CollectedInfo zhuanqianbao;

    @SerializedName("upgrade")
    @Expose
    public boolean upgrade;

    @SerializedName("icon")
    @Expose
    public String icon;

    @SerializedName("tixian_tips")
    @Expose
    public String tixian_tips;

    @SerializedName("act_id")
    @Expose
    public int act_id;

    /**
     * Returns 0 when dev_m was absent or null in the JSON, otherwise the nested pdc amount.
     */
    public long getZhuanqianbao() {
        return zhuanqianbao == null ? 0 : zhuanqianbao.pdc;
    }

    /**
     * A missing object gives null here, while the matching URL getter gives an empty string.
     * Otherwise info is URL-decoded with the platform default charset, so "a%20b+c" becomes "a b
     * c".
     */
    public String getZhuanqianbaoInfo() {
        return zhuanqianbao == null ? null : URLDecoder.decode(zhuanqianbao.info);
    }

    public String getZhuanqianbaoUrl() {
        return zhuanqianbao == null ? "" : URLDecoder.decode(zhuanqianbao.url);
    }

    /**
     * Uses the same null-to-default rules as the dev_m getters above, applied to the dev_pc
     * object.
     */
    public long getPCMineIncome() {
        return todayMineIncome == null ? 0 : todayMineIncome.pdc;
    }

    public String getPCMineInfo() {
        return todayMineIncome == null ? null : URLDecoder.decode(todayMineIncome.info);
    }

    public String getPCMineUrl() {
        return todayMineIncome == null ? "" : URLDecoder.decode(todayMineIncome.url);
    }

    public int getSteal_get() {
        return steal_get;
    }

    public void setSteal_get(int steal_get) {
        this.steal_get = steal_get;
    }

    public int getSecret_Cnt() {
        return secret_Cnt;
    }

    public void setSecret_Cnt(int secret_Cnt) {
        this.secret_Cnt = secret_Cnt;
    }

    public int getCrystal_num() {
        return crystal_num;
    }

    public void setCrystal_num(int crystal_num) {
        this.crystal_num = crystal_num;
    }

    public int getSecret_num() {
        return secret_num;
    }

    public void setSecret_num(int secret_num) {
        this.secret_num = secret_num;
    }

    public int getCrystal_device_num() {
        return crystal_device_num;
    }

    public void setCrystal_device_num(int crystal_device_num) {
        this.crystal_device_num = crystal_device_num;
    }

    public int getSecret_device_num() {
        return secret_device_num;
    }

    public void setSecret_device_num(int secret_device_num) {
        this.secret_device_num = secret_device_num;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public int getS_novice() {
        return s_novice;
    }

    public void setS_novice(int s_novice) {
        this.s_novice = s_novice;
    }

    public String getTixian_tips() {
        return tixian_tips;
    }

    public String getIcon() {
        return icon;
    }

    public int getAct_id() {
        return act_id;
    }

    /**
     * The shape shared by dev_pc and dev_m: pdc is an amount held as a long, and the outer getters
     * pass info and url through URLDecoder before returning them.
     */
    public static class CollectedInfo {

        @SerializedName("pdc")
        @Expose
        public long pdc;

        @SerializedName("info")
        @Expose
        public String info;

        @SerializedName("url")
        @Expose
        public String url;

    }
}
