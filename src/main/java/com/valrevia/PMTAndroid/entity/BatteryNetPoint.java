/*
 * Describes one battery rental outlet: its id, number, name, contact phone, coordinates, address
 * and image path, plus a distance and an available-unit count. Fields are plain mutable values
 * behind getters and setters, and the class is Serializable, so a point can be written out whole.
 * Coordinates and distance use boxed Double, so they stay null until set, while the int fields
 * default to 0.
 */
package com.valrevia.PMTAndroid.entity;

import java.io.Serializable;

public class BatteryNetPoint implements Serializable {
    private String net_num;

    /**
     * Boxed Double: getDistance returns null until it is set, so assigning the result to a double
     * without a null check throws NullPointerException.
     */
    private Double distance;
    /**
     * An int, so an unset count reads as 0, the same as a point with nothing available.
     */
    private int enableNum;

    public String getNet_num() {
        return net_num;
    }

    public void setNet_num(String net_num) {
        this.net_num = net_num;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public int getEnableNum() {
        return enableNum;
    }

    public void setEnableNum(int enableNum) {
        this.enableNum = enableNum;
    }

    private int id;
    private String net_name;
    private String connect_phone;
    /**
     * Boxed like distance; a point with no coordinates set returns null from both getters, not
     * 0.0.
     */
    private Double net_lat;
    private Double net_lon;
    private String address;
    private String img_path;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // Debug string; net_num does not appear in it, and enableNum and distance come after the
        // location fields.
        return "BatteryNetPoint{" +
                "id=" + id +
                ", net_name='" + net_name + '\'' +
                ", connect_phone='" + connect_phone + '\'' +
                ", net_lat=" + net_lat +
                ", net_lon=" + net_lon +
                ", address='" + address + '\'' +
                ", img_path='" + img_path + '\'' +
                ", enableNum=" + enableNum +
                ", distance=" + distance +
                '}';
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNet_name() {
        return net_name;
    }

    public void setNet_name(String net_name) {
        this.net_name = net_name;
    }

    public String getConnect_phone() {
        return connect_phone;
    }

    public void setConnect_phone(String connect_phone) {
        this.connect_phone = connect_phone;
    }

    public Double getNet_lat() {
        return net_lat;
    }

    public void setNet_lat(Double net_lat) {
        this.net_lat = net_lat;
    }

    public Double getNet_lon() {
        return net_lon;
    }

    public void setNet_lon(Double net_lon) {
        this.net_lon = net_lon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        // Stores the path string exactly as given; nothing here checks or resolves it.
        this.img_path  = img_path;
    }


}
