/*
 * Static holder: SOC starts at 0 and battery_time as an empty string.
 */
package com.valrevia.PMTAndroid.basic;

/**
 * 蓝牙读到的电量和剩余时间
 */
public class BatteryTime {
    public static int SOC;
    public static String battery_time = "";
}
