/*
 * Formats chart axis values as whole numbers with comma grouping, using one DecimalFormat built in
 * the constructor and reused for every label.
 */
package com.valrevia.PMTAndroid.Chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class MyAxisValueFormatter implements IAxisValueFormatter {

    private DecimalFormat mFormat;

    public MyAxisValueFormatter() {
        // The pattern has no fraction digits, so 1234567.6 prints as "1,234,568", rounded by
        // DecimalFormat's default half-even rule.
        mFormat = new DecimalFormat("###,###,###,##0");
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return mFormat.format(value);
    }
}
