/*
 * Shows per-cell battery voltages as a bar chart with labels for the largest and smallest values.
 * onCreate starts a worker thread that fetches battery info over HTTP and posts either the
 * response or a failure to handler on the main thread. handler reads the svol array inside
 * svoltlist into list; when the server tags the reply as an error or the request returns null, it
 * uses the voltages in BlueViewConnect.voltlist instead. initBarChart sets up the axes, legend and
 * marker, then setBarChartData fills the chart's single data set. A static loading dialog is shown
 * or hidden through the same handler.
 */
package com.valrevia.PMTAndroid.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.Chart.MyAxisValueFormatter;
import com.valrevia.PMTAndroid.Chart.MybarDataSet;
import com.valrevia.PMTAndroid.Chart.XAxisValueFormatter;
import com.valrevia.PMTAndroid.Chart.XYMarkerView;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.newBluetooth.BlueViewConnect;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoltageActivity extends AppCompatActivity implements View.OnClickListener, OnChartValueSelectedListener,CallDialog {
    private BarChart mChart;
    private TextView back;
    private ImageView img_back;
    private TableLayout table_voltage;//显示单体电压
    private final int QUERY_CURRENT_BATTERY = 1;//查询获得的电池电压信息
    private final int QUERY_ERROR = 2;//查询电池信息出错
    private TextView text_01,text_02,text_max,text_min;
    /**
     * Raw list holding Float voltages. Collections.max and min depend on every element being a
     * Float, and the casts at the read sites assume it.
     */
    private List list = new ArrayList();

    private static final int sdialog= 3;
    private static final int hdialog =4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_voltage);
        init();
        // The request starts before mChart is assigned. This works because handler messages are
        // delivered on the main looper only after onCreate returns.
        netRequest();
        mChart = (BarChart) findViewById(R.id.chart);

    }

    private void init() {
        img_back = (ImageView) findViewById(R.id.img_back);
        back = (TextView) findViewById(R.id.topback_text);
        img_back.setOnClickListener(this);
        table_voltage = (TableLayout) findViewById(R.id.table_voltage);
        back.setText("单体电压");
        text_max = (TextView) findViewById(R.id.text_max);
        text_min = (TextView) findViewById(R.id.text_min);
    }

    private void netRequest(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                String result = HttpUtil.okhttpGet(HttpUtil.QUERY_BATTER_INFO,VoltageActivity.this);
                // A null body means the request failed and is sent as QUERY_ERROR. Any other body,
                // even an error reply, is parsed as QUERY_CURRENT_BATTERY.
                if (result != null) {
                    message.what = QUERY_CURRENT_BATTERY;
                    message.obj = result;
                    handler.sendMessage(message);
                } else {
                    message.what = QUERY_ERROR;
                    handler.sendMessage(message);
                }
                Log.d("info", "返回======的电池信息====" + result);

            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_CURRENT_BATTERY://获取到查询到的电池信息
                    String currentjson = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(currentjson);
                        Log.d("info", "获得电池信息======" + jsonObject);
                        if (jsonObject.has("svoltlist")) {
                            // getString returns the text form of the nested value, so this parse
                            // accepts svoltlist whether the server sends it as an object or as a
                            // JSON string.
                            JSONObject svoltlist = new JSONObject(jsonObject.getString("svoltlist"));
                            if (svoltlist.has("svol")) {
                                // The list is cleared only when fresh svol data is present.
                                // Otherwise earlier contents stay in place and are drawn again
                                // below.
                                list.clear();
                                JSONArray jsonArray = new JSONArray(svoltlist.getString("svol"));
                                Log.d("info", "获得电压======" + jsonArray);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add((float) jsonArray.getDouble(i));
                                }
                            }
                        }
                        // Example: svol [3.31, 3.29, 3.35] gives bars 1号 to 3号, max label "3.35"
                        // and min label "3.29". An empty list skips drawing, because
                        // Collections.max throws on an empty collection.
                        if (list.size() != 0) {
                            initBarChart(list);
                            mChart.invalidate();
                            float max = (float) Collections.max(list);
                            float min = (float) Collections.min(list);
                            text_max.setText(max + "");
                            text_min.setText(min + "");
                        }
                        // The error tag is checked after any svol data has been drawn. When
                        // Bluetooth voltages exist, they replace what was drawn.
                        if (jsonObject.has("tag")) {
                            String tag = jsonObject.getString("tag");
                            if (tag.equals("error")) {
                                if (BlueViewConnect.voltlist.size() != 0) {
                                    list.clear();
                                    // list now refers to the same object as
                                    // BlueViewConnect.voltlist rather than to a copy.
                                    list = BlueViewConnect.voltlist;
                                    initBarChart(list);
                                    mChart.invalidate();
                                    float max = (float) Collections.max(list);
                                    float min = (float) Collections.min(list);
                                    text_max.setText(max + "");
                                    text_min.setText(min + "");
                                } else {
                                    Toast.makeText(VoltageActivity.this, "未获取到数据", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case QUERY_ERROR:
                    // The same Bluetooth fallback as for an error tag, used when the HTTP call
                    // returned nothing at all.
                    if (BlueViewConnect.voltlist.size() != 0) {
                        list.clear();
                        list = BlueViewConnect.voltlist;
                        initBarChart(list);
                        mChart.invalidate();
                        float max = (float) Collections.max(list);
                        float min = (float) Collections.min(list);
                        text_max.setText(max + "");
                        text_min.setText(min + "");
                    } else {
                        Toast.makeText(VoltageActivity.this, "未获取到数据", Toast.LENGTH_LONG).show();
                    }
                    break;
                case sdialog:
                    ssDialog();
                    break;
                case hdialog:
                    hDialog();
                    break;
            }
        }
    };

    /**
     * Called on every data arrival, and sets up the chart again each time before filling it.
     */
    private void initBarChart(List list) {
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);
        // MPAndroidChart draws the value labels only while fewer than 60 entries are visible.
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        // Labels follow the list order starting at 1. For example, four voltages give "1号" to "4号"
        // for x values 0 to 3.
        String[] xStrs = new String[list.size()];
        for (int i=0;i<list.size();i++){
            xStrs[i] = (i+1)+"号";
        }
        // These static fields are set before the formatter is constructed, so the formatter and
        // the marker that shares it see the current labels and count.
        XAxisValueFormatter.xStrs=xStrs;
        XAxisValueFormatter.count = list.size();
        XAxisValueFormatter xAxisFormatter = new XAxisValueFormatter();
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        // Granularity 1 keeps the x labels on whole indices, so each label matches one bar.
        xAxis.setGranularity(1F);
        xAxis.setValueFormatter(xAxisFormatter);
        MyAxisValueFormatter custom = new MyAxisValueFormatter();
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setLabelCount(5, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 30% empty space above the tallest bar, with the axis pinned at 0, so the labels
        // drawn above the bars fit.
        leftAxis.setSpaceTop(30f);
        leftAxis.setAxisMinimum(0f);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        // The marker shares the x formatter, so the popup for a selected bar shows the same
        // numbered label.
        XYMarkerView mv = new XYMarkerView(this, xAxisFormatter);
        mv.setChartView(mChart);
        mChart.setMarker(mv);
        setBarChartData(list);
    }

    private void setBarChartData(List list) {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i=0;i<list.size();i++){
            // The x value is the list index, which is the value the formatter's labels are indexed
            // by.
            yVals1.add(new BarEntry(i, (float) list.get(i)));
        }
        // When the chart already has data, the first data set is updated in place and both the
        // data and the chart are notified. Otherwise a new single-set BarData is built.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            MybarDataSet set1 = (MybarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            set1.setColors(new int[]{R.color.rosybrown,R.color.lightskyblue});
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            MybarDataSet set1 = new MybarDataSet(yVals1, "电池单体电压");
            set1.setDrawIcons(false);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // Bar width 0.9 on a spacing of 1 leaves a small gap between adjacent bars.
            data.setBarWidth(0.9f);
            mChart.setData(data);
        }
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    private String[] xStrs={
            "1号","2号","3号","4号","5号","6号","7号","8号","9号","10号",
            "11号","12号","13号","14号","15号","16号","17号","18号"
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void showDialog() {
        Message message = Message.obtain();
        message.what = sdialog;
        handler.sendMessage(message);
    }

    @Override
    public void destroyDialog() {
        Message message = Message.obtain();
        message.what = hdialog;
        handler.sendMessage(message);
    }

    /**
     * Static, so all instances share one loading dialog. It is created lazily and its reference is
     * cleared in onDestroy, so a later instance builds a new one with its own context.
     */
    private static LoadingDialog mLoadingDialog;
    public void ssDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!isFinishing())
            mLoadingDialog.show();
    }

    public void hDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null)
            mLoadingDialog = null;
    }
}
