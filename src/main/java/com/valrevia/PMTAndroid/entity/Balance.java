/*
 * Holds one user's balance figures, keyed by hd_uid: amounts for top-ups, payments, refunds,
 * cashback and withdrawals. Each amount is kept as a String exactly as set, so no arithmetic or
 * numeric check happens here. Unlike the order and outlet entities, it does not implement
 * Serializable.
 */
package com.valrevia.PMTAndroid.entity;

public class Balance {
    private int hd_uid;
    /**
     * Amounts are Strings, so "10" and "10.00" stay distinct, and string comparison puts "9" after
     * "10"; convert them before summing or comparing.
     */
    private String add_balance; //充值
    private String pay_balance; //消费
    private String refund_balance; //退款
    private String receive_balance; //返现
    private String cash_balance; //提现

    public int getHd_uid() {
        return hd_uid;
    }

    public void setHd_uid(int hd_uid) {
        this.hd_uid = hd_uid;
    }

    public String getAdd_balance() {
        return add_balance;
    }

    public void setAdd_balance(String add_balance) {
        this.add_balance = add_balance;
    }

    public String getPay_balance() {
        return pay_balance;
    }

    public void setPay_balance(String pay_balance) {
        this.pay_balance = pay_balance;
    }

    public String getRefund_balance() {
        return refund_balance;
    }

    public void setRefund_balance(String refund_balance) {
        this.refund_balance = refund_balance;
    }

    public String getReceive_balance() {
        return receive_balance;
    }

    public void setReceive_balance(String receive_balance) {
        this.receive_balance = receive_balance;
    }

    public String getCash_balance() {
        return cash_balance;
    }

    public void setCash_balance(String cash_balance) {
        this.cash_balance = cash_balance;
    }

    @Override
    public String toString() {
        // Debug string; the five amounts are quoted and hd_uid is not, matching their types.
        return "Balance{" +
                "hd_uid=" + hd_uid +
                ", add_balance='" + add_balance + '\'' +
                ", pay_balance='" + pay_balance + '\'' +
                ", refund_balance='" + refund_balance + '\'' +
                ", receive_balance='" + receive_balance + '\'' +
                ", cash_balance='" + cash_balance + '\'' +
                '}';
    }
}
