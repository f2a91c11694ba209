/*
 * Colours each bar by its value, choosing between the first two colours set on the data set
 * instead of cycling through them.
 */
package com.valrevia.PMTAndroid.Chart;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class MybarDataSet extends BarDataSet {
    public MybarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public int getColor(int index) {
        // Values below 4 take colour index 1, so a bar of 3.5 uses mColors.get(1) and a bar of 4
        // uses mColors.get(0); at least two colours must be set.
        if (getEntryForIndex(index).getY() < 4) {
            return mColors.get(1);
        } else {
            return mColors.get(0);
        }
    }
}
