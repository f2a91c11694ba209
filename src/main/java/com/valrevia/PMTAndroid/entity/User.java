/*
 * Keeps the current user's phone, nickname and three money amounts in one lazily created shared
 * instance that every caller of getInstance() reads and writes.
 */
package com.valrevia.PMTAndroid.entity;

/**
 * 当前用户的手机号、昵称、押金和余额
 */
public class User {
    /**
     * Unlike ClientUser, User is not Serializable; the instance is created on the first
     * getInstance() call and then kept.
     */
    private static User instance;
    private String phone;
    private String nickname;
    /**
     * Amounts are plain doubles and read 0.0 until set.
     */
    private double deposit_value;
    private double balance;
    private double d_value;

    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public double getDeposit_value() {
        return deposit_value;
    }

    public void setDeposit_value(double deposit_value) {
        this.deposit_value = deposit_value;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getD_value() {
        return d_value;
    }

    public void setD_value(double d_value) {
        this.d_value = d_value;
    }
}
