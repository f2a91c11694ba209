/*
 * Checks that the cell voltage screen, reached from the battery info screen's detail link, charts
 * every cell of the user's battery as a bar and shows the highest and lowest voltages. The user is
 * placed at a fixed location, pays the deposit and must get battery 104 from takeBattery before
 * the screens open.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static com.valrevia.PMTAndroid.TestSupport.waitUntil;
import static com.valrevia.PMTAndroid.activity.BatteryInfoTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Cell voltages (VoltageActivity), from the current battery's "单体电压". */
@RunWith(RobolectricTestRunner.class)
public class VoltageActivityTest {

    @Test
    public void cellVoltagesAsBarsWithHighestAndLowest() {
        server().reset(); // the seed's batteries are free again
        // Places the device at this latitude and longitude before the battery info screen opens.
        BatteryInfoTest.locateAt(28.19, 112.95);
        String phone = TestSupport.loggedInUser();
        server().markDepositPaid(phone);
        assertEquals(104, (int) server().takeBattery(phone, 38)); // 16 cells, 3.35 V to 3.37 V
        Battery_info info = BatteryInfoTest.openBatteryInfo();
        info.findViewById(R.id.text_detail).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        VoltageActivity volts = Robolectric.buildActivity(VoltageActivity.class, next).setup().get();
        // The voltages arrive later, so the highest value is waited on; by then the lowest must
        // also be set.
        waitUntil("highest cell", () -> text(volts.findViewById(R.id.text_max)).equals("3.37"));
        assertEquals("3.35", text(volts.findViewById(R.id.text_min)));
        BarChart chart = volts.findViewById(R.id.chart);
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        assertEquals(16, bars.getEntryCount());
        // The first bar, cell 1, reads 3.36 V.
        assertEquals(3.36f, bars.getEntryForIndex(0).getY(), 1e-4);
        assertEquals("电池单体电压", bars.getLabel());
        // The x-axis label for index 15 is 16号, so labels count cells from one.
        assertEquals("16号", chart.getXAxis().getValueFormatter().getFormattedValue(15, chart.getXAxis()));
    }
}
