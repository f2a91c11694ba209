/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, served only by JitPack, not by
 * Maven Central): class Chart, a plain View holding the data, the components the code sets and the
 * selected value. Selecting (a tap) calls the OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private OnChartValueSelectedListener selectionListener;
    private IMarker marker;
    private Highlight highlighted;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return mData;
    }

    /** Sets the data; clears the selection. */
    public void setData(T data) {
        mData = data;
        highlighted = null;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    /** Takes in changes of the data (after ChartData.notifyDataChanged). */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        requestLayout();
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    /** The selected value, or null. */
    public Highlight getHighlighted() {
        return highlighted;
    }

    protected Entry entryAt(float x, int dataSetIndex) {
        if (mData == null || dataSetIndex < 0 || dataSetIndex >= mData.getDataSetCount()) {
            return null;
        }
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(dataSetIndex);
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                best = e;
            }
        }
        return best != null && Math.abs(best.getX() - x) <= 0.5f ? best : null;
    }

    protected void select(Highlight h, Entry e) {
        highlighted = h;
        invalidate();
        OnChartValueSelectedListener l = selectionListener;
        if (l != null) {
            if (h == null) {
                l.onNothingSelected();
            } else {
                l.onValueSelected(e, h);
            }
        }
    }
}
