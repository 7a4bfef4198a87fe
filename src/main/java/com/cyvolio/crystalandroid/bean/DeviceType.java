/*
 * Holds two device kind codes as static ints: NORMAL is 0 and ZHUAN_QIAN_BAO is 1.
 */
package com.cyvolio.crystalandroid.bean;

public final class DeviceType {
    public static int NORMAL = 0; //正常设备

    public static int ZHUAN_QIAN_BAO = 1; //赚钱宝
}
