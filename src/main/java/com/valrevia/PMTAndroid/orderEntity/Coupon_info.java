/*
 * Carries a coupon attached to an order, with id, c_title, facevalue and type, as a Serializable
 * value with plain accessors and a toString of all four fields.
 */
package com.valrevia.PMTAndroid.orderEntity;

import java.io.Serializable;

/**
 * 订单使用的优惠券信息（coupon_info）
 */
public class Coupon_info implements Serializable {
    private int id;
    private String c_title;
    /**
     * A double, so amounts such as 0.1 pick up binary rounding when added directly.
     */
    private double facevalue;
    /**
     * Its values are neither checked nor interpreted in this class.
     */
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getC_title() {
        return c_title;
    }

    public void setC_title(String c_title) {
        this.c_title = c_title;
    }

    public double getFacevalue() {
        return facevalue;
    }

    public void setFacevalue(double facevalue) {
        this.facevalue = facevalue;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Coupon_info{" +
                "id=" + id +
                ", c_title='" + c_title + '\'' +
                ", facevalue=" + facevalue +
                ", type=" + type +
                '}';
    }
}
