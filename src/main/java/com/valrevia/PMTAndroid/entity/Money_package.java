/*
 * Holds a user's balance, deposit and total points in one lazily created shared instance.
 * getInstance returns the same object on every call, so a value set anywhere is seen by every
 * later reader until it is overwritten.
 */
package com.valrevia.PMTAndroid.entity;

public class Money_package {

    /*余额, 押金, 总积分*/
    private double balance; //余额
    private double deposit_value; //押金值
    private int points_value; //总积分值

    private static Money_package moneyPackage = null;

    public static Money_package getInstance() {
        // The first call creates the shared object with all three values at 0. The implicit public
        // constructor still allows separate, unshared instances.
        if (moneyPackage == null) moneyPackage = new Money_package();
        return moneyPackage;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getDeposit_value() {
        return deposit_value;
    }

    public void setDeposit_value(double deposit_value) {
        this.deposit_value = deposit_value;
    }

    public int getPoints_value() {
        return points_value;
    }

    public void setPoints_value(int points_value) {
        this.points_value = points_value;
    }
}
