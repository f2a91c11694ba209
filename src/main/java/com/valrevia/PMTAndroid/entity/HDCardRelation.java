/*
 * Holds one user's purchased-card record as plain fields with a getter and a setter each. Gson's
 * @Expose marks hc_id, us_id and order_id as written to JSON but not read from it. This only takes
 * effect when the Gson instance is built with excludeFieldsWithoutExposeAnnotation. In that case
 * every field without @Expose is left out in both directions, and only those three are written.
 * Otherwise Gson ignores the annotations.
 */
package com.valrevia.PMTAndroid.entity;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

public class HDCardRelation {

    /**
     * id : 6
     * hc_id : 2
     * hc_info : 2017年07月28日 人民币 50.0元 3 2017年07月20日 2017年07月20日 2017年07月20日 2017年07月20日 2017年07月20日 7月活动包
     * us_id : 15
     * buy_time : 2017-07-26 11:01
     * activation_time : 2017-07-28
     * charge_time : 2017-07-20 15:10
     * refund_time : ---
     * refundPrice : -1
     * hc_state : 2//（0->过期 1->退款 2->生效 3->待生效）
     * coupon_value : 0
     * points_value : 0
     * order_id : 0
     * points_rule : 1 2 50
     */

    private Integer action;

    /**
     * action is a boxed Integer missing from the sample above, so it returns null until setAction
     * is called.
     */
    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }
    private int id;

    @Expose(serialize = true, deserialize = false)
    private int hc_id;
    private String hc_info;

    @Expose(serialize = true, deserialize = false)
    private int us_id;
    private String buy_time;
    /**
     * The times are plain Strings, and in the sample their formats differ: activation_time has
     * only a date while buy_time also has hours and minutes. Nothing here parses or compares them.
     */
    private String activation_time;
    private String charge_time;
    private String refund_time;
    /**
     * refundPrice is a BigDecimal but coupon_value is a double, so they need converting before
     * arithmetic together. refundPrice is null until set.
     */
    private BigDecimal refundPrice;
    private int hc_state;
    private double coupon_value;

    private int points_value;

    @Expose(serialize = true, deserialize = false)
    private int order_id;

    /**
     * points_rule is kept as one String, and no method here splits or interprets it.
     */
    private String points_rule;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHc_id() {
        return hc_id;
    }

    public void setHc_id(int hc_id) {
        this.hc_id = hc_id;
    }

    public String getHc_info() {
        return hc_info;
    }

    public void setHc_info(String hc_info) {
        this.hc_info = hc_info;
    }

    public int getUs_id() {
        return us_id;
    }

    public void setUs_id(int us_id) {
        this.us_id = us_id;
    }

    public String getBuy_time() {
        return buy_time;
    }

    public void setBuy_time(String buy_time) {
        this.buy_time = buy_time;
    }

    public String getActivation_time() {
        return activation_time;
    }

    public void setActivation_time(String activation_time) {
        this.activation_time = activation_time;
    }

    public String getCharge_time() {
        return charge_time;
    }

    public void setCharge_time(String charge_time) {
        this.charge_time = charge_time;
    }

    public String getRefund_time() {
        return refund_time;
    }

    public void setRefund_time(String refund_time) {
        this.refund_time = refund_time;
    }

    public BigDecimal getRefundPrice() {
        return refundPrice;
    }

    public void setRefundPrice(BigDecimal refundPrice) {
        this.refundPrice = refundPrice;
    }

    public int getHc_state() {
        return hc_state;
    }

    public void setHc_state(int hc_state) {
        this.hc_state = hc_state;
    }

    public double getCoupon_value() {
        return coupon_value;
    }

    public void setCoupon_value(double coupon_value) {
        this.coupon_value = coupon_value;
    }

    public int getPoints_value() {
        return points_value;
    }

    public void setPoints_value(int points_value) {
        this.points_value = points_value;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getPoints_rule() {
        return points_rule;
    }

    public void setPoints_rule(String points_rule) {
        this.points_rule = points_rule;
    }
}
