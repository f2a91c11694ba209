/*
 * Does double arithmetic through BigDecimal built from Double.toString, so operands take their
 * shortest decimal form: add(0.1, 0.2) returns 0.3 rather than 0.30000000000000004.
 */
package com.valrevia.PMTAndroid.util;

import java.math.BigDecimal;

/**
 * double 的精确运算（加、减、乘、保留两位）
 */
public class YunsuanDouble {

    public static double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // The exact decimal sum is converted back, so the result is the nearest double to it.
        return b1.add(b2).doubleValue();
    }

    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 四舍五入保留两位小数
     */
    public static String RDF(double v) {
        // The string always has two decimals: 3.0 gives 3.00 and 2.345 gives 2.35.
        return new BigDecimal(Double.toString(v)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }
}
