/*
 * Holds one battery rental order as a plain mutable record: the order's id and number, the rented
 * battery's id, number, type and voltage, the renting user, the outlets where the battery was
 * rented and returned, start and return times, a status code and the amount. Every field is read
 * and written through its own getter and setter with no checks, so values pass through exactly as
 * assigned. Unset fields keep Java defaults: 0, 0.0 or null. All fields are primitives or Strings,
 * so standard Java serialization writes out the whole order.
 */
package com.valrevia.PMTAndroid.entity;

import java.io.Serializable;

public class BOrder implements Serializable {
    private int id; //订单ID
    private String o_num; //订单编号

    /**
     * Numeric battery id, kept beside the string b_num; the two are independent fields and nothing
     * here keeps them consistent.
     */
    private int b_id; //ID
    private String b_num; //设备编号
    private String b_type; //电池类型
    private int b_volt; //电池电压

    /**
     * Numeric user id; hd_user_name is stored separately and is not derived from it.
     */
    private int hd_user_id; //ID

    private String hd_user_name; //用户名

    private String net_name; //租电网点名称

    private String return_net_name; //归还网点名称

    /**
     * Both times are raw strings; nothing here parses or checks their format, so a duration or
     * ordering needs parsing by the caller first.
     */
    private String in_time; //租用时间
    private String end_time; //归还时间
    /**
     * Raw status code; this class names none of its values and accepts any int.
     */
    private int state; //状态

    /**
     * A double, so amounts such as 0.1 are binary approximations; toString prints it with Double's
     * default format, e.g. 3 prints as 3.0.
     */
    private double money; //订单金额

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getO_num() {
        return o_num;
    }

    public void setO_num(String o_num) {
        this.o_num = o_num;
    }

    public int getB_id() {
        return b_id;
    }

    public void setB_id(int b_id) {
        this.b_id = b_id;
    }

    public int getHd_user_id() {
        return hd_user_id;
    }

    public void setHd_user_id(int hd_user_id) {
        this.hd_user_id = hd_user_id;
    }

    public String getIn_time() {
        return in_time;
    }

    public void setIn_time(String in_time) {
        this.in_time = in_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getB_num() {
        return b_num;
    }

    public void setB_num(String b_num) {
        this.b_num = b_num;
    }

    public String getHd_user_name() {
        return hd_user_name;
    }

    public void setHd_user_name(String hd_user_name) {
        this.hd_user_name = hd_user_name;
    }

    public String getNet_name() {
        return net_name;
    }

    public void setNet_name(String net_name) {
        this.net_name = net_name;
    }

    public String getReturn_net_name() {
        return return_net_name;
    }

    public void setReturn_net_name(String return_net_name) {
        this.return_net_name = return_net_name;
    }

    public String getB_type() {
        return b_type;
    }

    public void setB_type(String b_type) {
        this.b_type = b_type;
    }

    public int getB_volt() {
        return b_volt;
    }

    public void setB_volt(int b_volt) {
        this.b_volt = b_volt;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string of every field; string fields are wrapped in single
        // quotes, so a null one shows as o_num='null'.
        return "BOrder{" +
                "id=" + id +
                ", o_num='" + o_num + '\'' +
                ", b_id=" + b_id +
                ", b_num='" + b_num + '\'' +
                ", b_type='" + b_type + '\'' +
                ", b_volt=" + b_volt +
                ", hd_user_id=" + hd_user_id +
                ", hd_user_name='" + hd_user_name + '\'' +
                ", net_name='" + net_name + '\'' +
                ", return_net_name='" + return_net_name + '\'' +
                ", in_time='" + in_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", state=" + state +
                ", money=" + money +
                '}';
    }
}
