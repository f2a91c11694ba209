/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, served only by JitPack, not by
 * Maven Central): interface IDataSet, read side of a data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The first colour. */
    int getColor();

    /** The colour of the entry at the index. */
    int getColor(int index);

    List<Integer> getColors();

    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();

    void calcMinMax();
}
