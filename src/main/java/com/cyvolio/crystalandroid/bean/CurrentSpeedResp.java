/*
 * Keeps the s key of the reply as a raw string and offers it parsed as a double.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyvolio.crystalandroid.util.XLLog;

public class CurrentSpeedResp extends CommonResp {// 当前矿机速率
    @SerializedName("s")
    @Expose
    private String speed; // 当前电脑速率

    public CurrentSpeedResp() {
    }

    public String getSpeed() {
        return this.speed;
    }

    /**
     * Any parse failure is logged and yields 0.0, including a null speed, which makes parseDouble
     * throw. So "12.5" gives 12.5 and "" gives 0.0.
     */
    public double getSpeedValue() {
        double retValue = 0.0;

        try {
            retValue = Double.parseDouble(this.speed);
        } catch (Exception e) {
            XLLog.e(TAG, e.getMessage(), " currentSpeed:", this.speed);
        }

        return retValue;
    }


    @Override
    public String toString() {
        return super.toString() + " speed:" + speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
