/*
 * Describes one object shown on a map, as listed in the field notes below, plus a cover String and
 * a Bitmap that callers attach separately. Unlike several other entity classes, it does not
 * implement Serializable. Coordinates and distance are primitive doubles, so a missing value reads
 * as 0.0 rather than null and cannot be told apart from a real zero. Each field has a plain getter
 * and setter with no checks.
 */
package com.valrevia.PMTAndroid.entity;

import android.graphics.Bitmap;

public class Device {


    /**
     * isSubscribe int 1表示已被订阅，0表示没有被订阅
     * obj_id int   网点或设备id (设备不一定是自行车)
     * obj_type int  类型：0-骑行网点，1-导航网点，2-自行车，3-充电宝，4-修车点
     * enableNum int 可借数
     * maxSoc int  最大有效值
     * net_name string 网点名称
     * address string   网点地址
     * net_lat double  网点纬度
     * net_lon double   网点经度
     * distance double    距离，单位为米
     */
    private int obj_id;
    private int obj_type;
    private int enableNum;
    private int maxSoc;
    private String net_name;
    private String address;
    /**
     * net_lat and net_lon are primitive doubles. A point that really sits at 0.0 and one whose
     * coordinate was never set look the same.
     */
    private double net_lat;
    private double net_lon;
    private double distance;
    /**
     * isSubscribe is an int, so values other than the 1 and 0 described above are stored as given.
     */
    private int isSubscribe;

    /**
     * Returns whatever Bitmap was last passed to setBitmap, or null if none was. This class never
     * loads, scales or recycles it.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * cover and bitmap are independent. Setting cover does not load or clear the bitmap, so
     * keeping the two in step is up to the caller.
     */
    private String cover;
    private Bitmap bitmap;
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getObj_id() {
        return obj_id;
    }

    public void setObj_id(int obj_id) {
        this.obj_id = obj_id;
    }

    public int getObj_type() {
        return obj_type;
    }

    public void setObj_type(int obj_type) {
        this.obj_type = obj_type;
    }

    public int getEnableNum() {
        return enableNum;
    }

    public void setEnableNum(int enableNum) {
        this.enableNum = enableNum;
    }

    public int getMaxSoc() {
        return maxSoc;
    }

    public void setMaxSoc(int maxSoc) {
        this.maxSoc = maxSoc;
    }

    public String getNet_name() {
        return net_name;
    }

    public void setNet_name(String net_name) {
        this.net_name = net_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getNet_lat() {
        return net_lat;
    }

    public void setNet_lat(double net_lat) {
        this.net_lat = net_lat;
    }

    public double getNet_lon() {
        return net_lon;
    }

    public void setNet_lon(double net_lon) {
        this.net_lon = net_lon;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }


    public int getIsSubscribe() {
        return isSubscribe;
    }

    public void setIsSubscribe(int isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    @Override
    public String toString() {
        // The output includes the bitmap through its own toString, so it shows an object
        // description, not pixel data.
        return "Device{" +
                "obj_id=" + obj_id +
                ", obj_type=" + obj_type +
                ", enableNum=" + enableNum +
                ", maxSoc=" + maxSoc +
                ", net_name='" + net_name + '\'' +
                ", address='" + address + '\'' +
                ", net_lat=" + net_lat +
                ", net_lon=" + net_lon +
                ", distance=" + distance +
                ", isSubscribe=" + isSubscribe +
                ", cover='" + cover + '\'' +
                ", bitmap=" + bitmap +
                '}';
    }
}
