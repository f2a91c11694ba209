/*
 * Builds the popup drawn over a highlighted bar. The passed axis formatter supplies the label, and
 * getOffset lifts the popup so that it sits above the touched point.
 */
package com.valrevia.PMTAndroid.Chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.valrevia.PMTAndroid.R;

/**
 * 点中柱子时显示的标记：单体编号和电压
 */
public class XYMarkerView extends MarkerView {
    private TextView tvContent;
    private IAxisValueFormatter xAxisValueFormatter;

    public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The formatter gets a null axis, so any formatter passed in must not need that argument.
        // The y value is printed as it is, with a V suffix.
        tvContent.setText(xAxisValueFormatter.getFormattedValue(e.getX(), null) + "：" + e.getY() + "V");
        // The text is set before super runs because MarkerView.refreshContent measures and lays
        // out the view, and the size must match the new content.
        super.refreshContent(e, highlight);
    }

    /**
     * 标记居中显示在柱子上方
     */
    @Override
    public MPPointF getOffset() {
        // With integer division, a 100x40 view gets the offset (-50, -40). That centres it on the
        // point horizontally and puts its bottom edge at the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
