/*
 * Holds one order's data as a serializable bean: private fields, a getter and setter for each, and
 * a toString that prints every field. The accessor names follow the pattern AutoInto builds from a
 * JSON key, "get" or "set" plus the key with its first letter capitalized, so a key such as
 * pay_time reaches getPay_time and setPay_time. The three nested info objects and the bitmap have
 * types AutoInto does not convert, so that mapping leaves them unset.
 */
package com.valrevia.PMTAndroid.orderEntity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Serializable lets a whole order, nested info objects included, be written as one object stream;
 * writing throws NotSerializableException if a non-null nested object's class is not serializable.
 */
public class Orders implements Serializable {
    private int id;
    /**
     * A double, so AutoInto fills it through Double.parseDouble on the text of the JSON value; a
     * JSON null leaves it at 0.0.
     */
    private double price;
    private String go_number;
    //创建时间
    private String create_time;
    //支付时间
    private String pay_time;
    private int g_num; //订单数量
    private int g_state;  //订单状态
    private String g_comment;  //订单留言
    private int points;//积分数
    private int points_state;//积分状态
    private int pay_type;//支付方式
    private int delay_counts;//延迟收货次数
    /**
     * Address_info, Specs_info and Coupon_info match no conversion branch in AutoInto, so a JSON
     * key of the same name is read but never applied.
     */
    private  Address_info address_info;
    private  Specs_info specs_info;
    private Coupon_info coupon_info;
    private String cover_path;
    /**
     * Kept separately from id; both are int, and nothing here derives one from the other.
     */
    private int order_id;
    /**
     * transient keeps the image out of Java serialization, so a deserialized copy has a null
     * bitmap until setBitmap is called again.
     */
    private transient Bitmap bitmap;

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public Coupon_info getCoupon_info() {
        return coupon_info;
    }

    public void setCoupon_info(Coupon_info coupon_info) {
        this.coupon_info = coupon_info;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getCover_path() {
        return cover_path;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getGo_number() {
        return go_number;
    }

    public void setGo_number(String go_number) {
        this.go_number = go_number;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getG_num() {
        return g_num;
    }

    public void setG_num(int g_num) {
        this.g_num = g_num;
    }

    public int getG_state() {
        return g_state;
    }

    public void setG_state(int g_state) {
        this.g_state = g_state;
    }

    public String getG_comment() {
        return g_comment;
    }

    public void setG_comment(String g_comment) {
        this.g_comment = g_comment;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPoints_state() {
        return points_state;
    }

    public void setPoints_state(int points_state) {
        this.points_state = points_state;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public int getDelay_counts() {
        return delay_counts;
    }

    public void setDelay_counts(int delay_counts) {
        this.delay_counts = delay_counts;
    }

    public Address_info getAddress_info() {
        return address_info;
    }

    public void setAddress_info(Address_info address_info) {
        this.address_info = address_info;
    }

    public Specs_info getSpecs_info() {
        return specs_info;
    }

    public void setSpecs_info(Specs_info specs_info) {
        this.specs_info = specs_info;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as "null" and a nested object through its own
        // toString, so the output is safe to build for a partly filled order.
        return "Orders{" +
                "id=" + id +
                ", price=" + price +
                ", go_number='" + go_number + '\'' +
                ", create_time='" + create_time + '\'' +
                ", pay_time='" + pay_time + '\'' +
                ", g_num=" + g_num +
                ", g_state=" + g_state +
                ", g_comment='" + g_comment + '\'' +
                ", points=" + points +
                ", points_state=" + points_state +
                ", pay_type=" + pay_type +
                ", delay_counts=" + delay_counts +
                ", address_info=" + address_info +
                ", specs_info=" + specs_info +
                ", coupon_info=" + coupon_info +
                ", cover_path='" + cover_path + '\'' +
                ", order_id=" + order_id +
                ", bitmap=" + bitmap +
                '}';
    }
}
