/*
 * Holds one purchasable specification of a product, such as one size with its own price. It links
 * to its product through g_id and also carries copies of the product name, the gs_name label, the
 * contact phone and the auto-receive days. The class is Serializable, and each field has a plain
 * getter and setter.
 */
package com.valrevia.PMTAndroid.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 商品规格实体类
 */
public class GoodsSpecs implements Serializable {
    /**
     * id : 1
     * name : 12cm x 12cm
     * money : 9.9
     * full_num : 3
     * sale_num : 9
     * g_id : 1
     * g_name : 可可可可
     * gs_name : 测试6
     * connect_phone : 联系电话
     * auto_recv_days : 30
     */

    private int id;
    private String name;
    /**
     * money is a BigDecimal, so it keeps exact decimal digits as long as callers use BigDecimal
     * arithmetic. Note that equals also compares scale: 9.9 and 9.90 are not equal, but compareTo
     * returns 0 for them. It is null until set.
     */
    private BigDecimal money;
    /**
     * full_num and sale_num are primitive ints, so a missing value reads as 0.
     */
    private int full_num;
    private int sale_num;
    private int g_id;
    private String g_name;
    private String gs_name;
    private String connect_phone;
    /**
     * auto_recv_days is a boxed Integer and may be null. Assigning getAuto_recv_days() to an int
     * while it is null throws a NullPointerException.
     */
    private Integer auto_recv_days;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public int getG_id() {
        return g_id;
    }

    public void setG_id(int g_id) {
        this.g_id = g_id;
    }

    public String getG_name() {
        return g_name;
    }

    public void setG_name(String g_name) {
        this.g_name = g_name;
    }

    public int getFull_num() {
        return full_num;
    }

    public void setFull_num(int full_num) {
        this.full_num = full_num;
    }

    public int getSale_num() {
        return sale_num;
    }

    public void setSale_num(int sale_num) {
        this.sale_num = sale_num;
    }

    public String getGs_name() {
        return gs_name;
    }

    public void setGs_name(String gs_name) {
        this.gs_name = gs_name;
    }

    public String getConnect_phone() {
        return connect_phone;
    }

    public void setConnect_phone(String connect_phone) {
        this.connect_phone = connect_phone;
    }

    public Integer getAuto_recv_days() {
        return auto_recv_days;
    }

    public void setAuto_recv_days(Integer auto_recv_days) {
        this.auto_recv_days = auto_recv_days;
    }

    @Override
    public String toString() {
        // money prints through BigDecimal.toString, and auto_recv_days prints as null when unset.
        return "GoodsSpecs{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", money=" + money +
                ", full_num=" + full_num +
                ", sale_num=" + sale_num +
                ", g_id=" + g_id +
                ", g_name='" + g_name + '\'' +
                ", gs_name='" + gs_name + '\'' +
                ", connect_phone='" + connect_phone + '\'' +
                ", auto_recv_days=" + auto_recv_days +
                '}';
    }
}
