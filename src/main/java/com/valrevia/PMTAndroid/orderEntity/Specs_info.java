/*
 * Carries the specs_info part of an order: its own id, name and money, the g_id, g_name and
 * gs_name fields, a connect_phone and auto_recv_days. It is Serializable with plain accessors and
 * a toString of all eight fields, and nothing here checks or converts values.
 */
package com.valrevia.PMTAndroid.orderEntity;

import java.io.Serializable;

/**
 * 订单的规格信息（specs_info）
 */
public class Specs_info implements Serializable {
    private int id;
    private String name;
    /**
     * A double amount that reads 0.0 when unset.
     */
    private double money;
    /**
     * Stored independently of g_name; nothing here keeps the two consistent.
     */
    private int g_id;
    private String g_name;
    private String gs_name;
    private String connect_phone;
    /**
     * An int count of days that reads 0 when unset; this class only stores it.
     */
    private int auto_recv_days;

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

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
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

    public int getAuto_recv_days() {
        return auto_recv_days;
    }

    public void setAuto_recv_days(int auto_recv_days) {
        this.auto_recv_days = auto_recv_days;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not, so a null name prints as
        // 'null'.
        return "Specs_info{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", money=" + money +
                ", g_id=" + g_id +
                ", g_name='" + g_name + '\'' +
                ", gs_name='" + gs_name + '\'' +
                ", connect_phone='" + connect_phone + '\'' +
                ", auto_recv_days=" + auto_recv_days +
                '}';
    }
}
