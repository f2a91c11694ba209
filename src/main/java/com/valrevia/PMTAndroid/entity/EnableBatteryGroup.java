/*
 * Carries one count of available batteries for the object identified by obj_type and obj_id, with
 * plain getters and setters and a toString listing all three fields.
 */
package com.valrevia.PMTAndroid.entity;

/**
 * 电柜或门店（obj_type 1 电柜，2 门店）的可用电池数
 */
public class EnableBatteryGroup {
    /**
     * Values other than 1 and 2 are not checked here, and an unset type reads 0.
     */
    private int obj_type;
    private int obj_id;
    private int enableNum;

    public int getObj_type() {
        return obj_type;
    }

    public void setObj_type(int obj_type) {
        this.obj_type = obj_type;
    }

    public int getObj_id() {
        return obj_id;
    }

    public void setObj_id(int obj_id) {
        this.obj_id = obj_id;
    }

    public int getEnableNum() {
        return enableNum;
    }

    public void setEnableNum(int enableNum) {
        this.enableNum = enableNum;
    }

    @Override
    public String toString() {
        return "EnableBatteryGroup{obj_type=" + obj_type + ", obj_id=" + obj_id + ", enableNum=" + enableNum + "}";
    }
}
