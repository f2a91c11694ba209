/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, served only by JitPack, not by
 * Maven Central): class BarChart. A plain View that keeps the data and settings the code gives it and
 * draws the bars (colour per bar from the data set: its single colour, or getColor(index) when it
 * has several), the values above them, the left axis labels, the x labels through the x axis
 * formatter, the legend and the marker of the selected bar. A tap on a bar selects it (a second
 * tap, or a tap beside the bars, clears the selection).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;

/**
 * Each draw recomputes the plot frame and value range in computeFrame, then paints, in order, the
 * grid background, left-axis lines and labels, bars with their values, x labels, legend,
 * description and the marker; a tap recomputes the same frame and maps the screen x back to data x
 * to pick an entry within half a bar width.
 */
public class BarChart extends Chart<BarData> {
    private final YAxis axisLeft = new YAxis();
    /**
     * Returned for setup but never drawn here; MPAndroidChart draws the right axis as well unless
     * it is disabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat defaultFormat = new DecimalFormat("0.##");
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    private boolean drawGridBackground;
    private float downX, downY;

    // plot area and value range of the last layout
    private float left, top, right, bottom, xMin, xMax, yMin, yMax;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Values are written on the bars only while there are at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /**
     * The flag is ignored here; in MPAndroidChart it turns pinch zooming on or off.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private String format(AxisBase axis, float value) {
        IAxisValueFormatter f = axis.getValueFormatter();
        return f != null ? f.getFormattedValue(value, axis) : defaultFormat.format(value);
    }

    private boolean hasEntries() {
        return mData != null && mData.getEntryCount() > 0;
    }

    private void computeFrame() {
        BarData data = mData;
        float half = data.getBarWidth() / 2f;
        xMin = data.getXMin() - half;
        xMax = data.getXMax() + half;
        Float min = axisLeft.getAxisMinimumOrNull();
        yMin = min != null ? min : Math.min(0f, data.getYMin());
        float range = data.getYMax() - yMin;
        if (range <= 0) {
            range = 1f;
        }
        yMax = data.getYMax() + range * axisLeft.getSpaceTop() / 100f;
        paint.setTextSize(dp(axisLeft.getTextSize()));
        float labelW = 0;
        if (axisLeft.isEnabled()) {
            for (int i = 0; i < axisLeft.getLabelCount(); i++) {
                labelW = Math.max(labelW, paint.measureText(format(axisLeft, labelValue(i))));
            }
        }
        left = dp(8) + labelW;
        right = getWidth() - dp(8);
        top = dp(8);
        float legendH = getLegend().isEnabled() ? dp(getLegend().getTextSize()) + dp(8) : 0;
        bottom = getHeight() - dp(getXAxis().getTextSize()) - dp(10) - legendH;
    }

    private float labelValue(int i) {
        int n = axisLeft.getLabelCount();
        return yMin + (yMax - yMin) * i / (n - 1);
    }

    private float px(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeFrame();
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (axisLeft.isEnabled()) {
            paint.setTextSize(dp(axisLeft.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < axisLeft.getLabelCount(); i++) {
                float v = labelValue(i);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, py(v), right, py(v), paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(format(axisLeft, v), left - dp(4), py(v) + dp(3), paint);
            }
        }
        BarData data = mData;
        float half = data.getBarWidth() / 2f;
        // A count equal to the limit still shows values here, whereas MPAndroidChart needs fewer
        // entries than the limit times the current zoom.
        boolean drawValues = data.getEntryCount() <= maxVisibleValueCount;
        for (IBarDataSet set : data.getDataSets()) {
            boolean single = set.getColors().size() == 1;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(px(e.getX() - half), top, px(e.getX() + half), bottom, paint);
                }
                paint.setColor(single ? set.getColor() : set.getColor(i));
                float base = py(Math.max(yMin, Math.min(0f, yMax)));
                canvas.drawRect(px(e.getX() - half), Math.min(py(e.getY()), base), px(e.getX() + half),
                        Math.max(py(e.getY()), base), paint);
                if (drawValues) {
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(dp(data.getValueTextSize()));
                    paint.setTextAlign(Paint.Align.CENTER);
                    float y = drawValueAboveBar ? py(e.getY()) - dp(3) : py(e.getY()) + dp(data.getValueTextSize()) + dp(2);
                    // Values always use the 0.## pattern here; MPAndroidChart writes them through
                    // the data set's value formatter.
                    canvas.drawText(defaultFormat.format(e.getY()), px(e.getX()), y, paint);
                }
            }
        }
        XAxis xAxis = getXAxis();
        if (xAxis.isEnabled()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(xAxis.getTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            boolean atTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                    || xAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
            float y = atTop ? top + dp(xAxis.getTextSize()) : bottom + dp(xAxis.getTextSize()) + dp(4);
            if (xAxis.isDrawAxisLineEnabled()) {
                canvas.drawLine(left, atTop ? top : bottom, right, atTop ? top : bottom, paint);
            }
            float step = Math.max(1e-3f, xAxis.getGranularity());
            for (float x = data.getXMin(); x <= data.getXMax() + 1e-3f; x += step) {
                canvas.drawText(format(xAxis, x), px(x), y, paint);
            }
        }
        drawLegend(canvas);
        if (getDescription().isEnabled()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(getDescription().getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(getDescription().getText(), right, getHeight() - dp(4), paint);
        }
        Highlight h = getHighlighted();
        if (h != null && getMarker() != null) {
            Entry e = entryAt(h.getX(), h.getDataSetIndex());
            if (e != null) {
                getMarker().refreshContent(e, h);
                getMarker().draw(canvas, px(e.getX()), py(e.getY()));
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        Legend legend = getLegend();
        if (!legend.isEnabled() || legend.getForm() == Legend.LegendForm.NONE) {
            return;
        }
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        float form = dp(legend.getFormSize());
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? top + form : getHeight() - dp(4);
        float x = dp(8);
        for (IBarDataSet set : mData.getDataSets()) {
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2, y - form / 2, form / 2, paint);
            } else {
                canvas.drawRect(x, y - form, x + form, y, paint);
            }
            x += form + dp(3);
            String label = set.getLabel() == null ? "" : set.getLabel();
            paint.setColor(Color.BLACK);
            canvas.drawText(label, x, y, paint);
            x += paint.measureText(label) + dp(legend.getXEntrySpace());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                    tap(event.getX(), event.getY());
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void tap(float sx, float sy) {
        if (!hasEntries()) {
            return;
        }
        computeFrame();
        float x = xMin + (sx - left) / (right - left) * (xMax - xMin);
        float half = mData.getBarWidth() / 2f;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            Entry e = entryAt(x, s);
            if (e != null && Math.abs(e.getX() - x) <= half) {
                Highlight current = getHighlighted();
                if (current != null && current.getDataSetIndex() == s && current.getX() == e.getX()) {
                    select(null, null);
                } else {
                    select(new Highlight(e.getX(), e.getY(), s), e);
                }
                return;
            }
        }
        select(null, null);
    }
}
