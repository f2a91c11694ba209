/*
 * Holds one battery-swap station record as plain fields, each with a getter and a setter. The only
 * constructor takes no arguments, so code that builds objects reflectively can create an empty
 * instance and fill it field by field. Implementing Serializable lets the whole record be written
 * and read back through Java serialization, because every field is a String, a Double or an int.
 */
package com.valrevia.PMTAndroid.entity;

import java.io.Serializable;

/**
 * 换电站实体类
 */
public class BatteryPoint implements Serializable{


    /**
     * id : 37
     * net_name : 111
     * manager_id : 6
     * old_manager_id : 0
     * net_lon : 28.32464109123798
     * net_lat : 112.70643339143072
     * address :
     * state : 0
     * pageview : 0
     * img_path :
     */
    private int pvType;
    private int id;
    private String net_num;
    private String net_name;
    private int manager_id;
    private int old_manager_id;
    /**
     * net_lon, net_lat and distance are boxed Doubles, so an unset value reads back as null rather
     * than 0.0. Unboxing one into a double while it is null throws a NullPointerException, so
     * check for null first.
     */
    private Double net_lon;
    private Double net_lat;
    private String address;
    private int state;
    private int pageview;
    private String img_path;
    /**
     * Nothing in this class computes distance; it stays null until setDistance is called.
     */
    private Double distance;
    /**
     * enableNum is a primitive int, so it reads 0 both when the count is really zero and when it
     * was never set.
     */
    private int enableNum;

    public int getPvType() {
        return pvType;
    }

    public void setPvType(int pvType) {
        this.pvType = pvType;
    }

    public String getNet_num() {
        return net_num;
    }

    public void setNet_num(String net_num) {
        this.net_num = net_num;
    }

    public Double getDistance() {
        return distance;
    }

    /**
     * Every field starts at its Java default: null for the Strings and Doubles, and 0 for pvType,
     * id, manager_id, old_manager_id, state, pageview and enableNum.
     */
    public BatteryPoint() {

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

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // Prints every field except pvType and net_num, so those two values never appear in this
        // text.
        return "BatteryPoint{" +
                "id=" + id +
                ", net_name='" + net_name + '\'' +
                ", manager_id=" + manager_id +
                ", old_manager_id=" + old_manager_id +
                ", net_lon=" + net_lon +
                ", net_lat=" + net_lat +
                ", address='" + address + '\'' +
                ", state=" + state +
                ", pageview=" + pageview +
                ", img_path='" + img_path + '\'' +
                ", distance=" + distance +
                ", enableNum=" + enableNum +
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

    public int getManager_id() {
        return manager_id;
    }

    public void setManager_id(int manager_id) {
        this.manager_id = manager_id;
    }

    public int getOld_manager_id() {
        return old_manager_id;
    }

    public void setOld_manager_id(int old_manager_id) {
        this.old_manager_id = old_manager_id;
    }

    public Double getNet_lon() {
        return net_lon;
    }

    public void setNet_lon(Double net_lon) {
        this.net_lon = net_lon;
    }

    public Double getNet_lat() {
        return net_lat;
    }

    public void setNet_lat(Double net_lat) {
        this.net_lat = net_lat;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPageview() {
        return pageview;
    }

    public void setPageview(int pageview) {
        this.pageview = pageview;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }
}
