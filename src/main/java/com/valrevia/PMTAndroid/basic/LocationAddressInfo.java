/*
 * Value holder for a picked point. The constructor takes lon before lat, both as strings and fixed
 * from then on. address and street can be replaced through setters.
 */
package com.valrevia.PMTAndroid.basic;

/**
 * 地图选点的位置信息
 */
public class LocationAddressInfo {
    private String lon;
    private String lat;
    private String address;
    private String street;

    public LocationAddressInfo(String lon, String lat, String address, String street) {
        this.lon = lon;
        this.lat = lat;
        this.address = address;
        this.street = street;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
