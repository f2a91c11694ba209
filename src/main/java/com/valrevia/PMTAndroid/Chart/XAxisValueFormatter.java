/*
 * Turns a bar's x value into its label by cutting it to an int index into the shared static xStrs,
 * giving an empty string outside 0..count-1.
 */
package com.valrevia.PMTAndroid.Chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * X 轴标签：第 i 根柱子显示 xStrs[i]（"1号"、"2号"…）。xStrs 和 count 由调用方在建图前设置。
 */
public class XAxisValueFormatter implements IAxisValueFormatter {
    public static String[] xStrs;
    public static int count;

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = (int) value;
        // The bound is count, not xStrs.length; for example, value 2.7 becomes index 2.
        if (index < 0 || index >= count) {
            return "";
        }
        return xStrs[index];
    }
}
