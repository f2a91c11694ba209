/*
 * Holds a latitude and longitude pair in degrees that cannot change after construction, since
 * there are no setters.
 */
package com.valrevia.PMTAndroid.entity;

/**
 * 经纬度坐标
 */
public class LocateInfo {
    private double longitude;//经度
    private double latitude;//纬度

    /**
     * Takes latitude first, the reverse of the field order.
     */
    public LocateInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
