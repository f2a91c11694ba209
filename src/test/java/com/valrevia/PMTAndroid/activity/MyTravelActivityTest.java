/*
 * Drives the battery-track screen under Robolectric. One test reaches the screen from the battery
 * info screen, checks the default time range, and queries a track. It then inspects the drawn
 * line, its two markers and its fit inside the map view, and finally checks a refused reversed
 * range and an empty range. The other test checks that location listeners added at start are
 * removed again by destroy.
 */
package com.valrevia.PMTAndroid.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static com.valrevia.PMTAndroid.TestSupport.waitUntil;
import static com.valrevia.PMTAndroid.activity.BatteryInfoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The battery's track between two times (MyTravelActivity), from the current battery's "我的轨迹". */
@RunWith(RobolectricTestRunner.class)
public class MyTravelActivityTest {

    @Before
    public void setUp() {
        server().reset(); // the seed's batteries are free again
        BatteryInfoTest.locateAt(28.19, 112.95);
    }

    /** Picks a day in the open date picker and confirms it. */
    static void pickDay(int year, int month, int day) {
        // Fails unless the latest dialog is a showing date picker, so call it right after tapping
        // a calendar icon. Months are zero-based as in DatePicker.updateDate: pickDay(2020, 0, 1)
        // fills 2020-01-01 and pickDay(2019, 11, 31) fills 2019-12-31.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month, day);
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void trackBetweenTwoTimesIsDrawn() {
        String phone = TestSupport.loggedInUser();
        server().markDepositPaid(phone);
        // Taking battery 38 and then moving it twice records the track that the query draws; the
        // last of its three points sits at the second move's longitude 112.97.
        server().takeBattery(phone, 38);
        server().moveBattery(phone, 28.19, 112.96);
        server().moveBattery(phone, 28.20, 112.97);
        Battery_info info = BatteryInfoTest.openBatteryInfo();
        info.findViewById(R.id.btn_travel).performClick();
        // The click only records the intent, so the screen is built from that intent by hand,
        // which keeps the extras the info screen passed along.
        Intent next = shadowOf(info).getNextStartedActivity();
        MyTravelActivity travel = Robolectric.buildActivity(MyTravelActivity.class, next).setup().get();
        EditText start = travel.findViewById(R.id.edit_start);
        EditText end = travel.findViewById(R.id.edit_end);
        assertTrue(text(start).matches("\\d{4}-\\d\\d-\\d\\d 00:00:00"));
        assertTrue(text(end).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        travel.findViewById(R.id.btn_query).performClick();
        AMap map = ((MapView) travel.findViewById(R.id.travel_map)).getMap();
        // The query answers later, so the check polls until exactly one line is on the map.
        waitUntil("track", () -> map.getStandInPolylines().size() == 1);
        Polyline line = map.getStandInPolylines().get(0);
        assertEquals(3, line.getPoints().size());
        assertEquals(28.196, line.getPoints().get(0).latitude, 1e-6);
        assertEquals(112.97, line.getPoints().get(2).longitude, 1e-6);
        assertEquals(2, map.getStandInMarkers().size()); // start and end
        View shown = travel.findViewById(R.id.travel_map);
        for (LatLng p : line.getPoints()) { // the whole track is in view
            Point at = map.getProjection().toScreenLocation(p);
            // A point projected outside 0..width or 0..height of the map view fails, and the
            // message names the point and its screen spot.
            assertTrue(p + " at " + at, at.x >= 0 && at.x <= shown.getWidth() && at.y >= 0 && at.y <= shown.getHeight());
        }

        // an end picked before the start is refused
        travel.findViewById(R.id.img_end).performClick();
        pickDay(2020, 0, 1);
        assertTrue(text(end).startsWith("2020-01-01 "));
        travel.findViewById(R.id.btn_query).performClick();
        // The refusal toast is read at once, without waiting, so it must be shown within the click
        // itself.
        assertEquals("开始时间不能大于结束时间", TestSupport.toast());
        // a range with no track
        travel.findViewById(R.id.img_start).performClick();
        pickDay(2019, 11, 31);
        assertEquals("2019-12-31 00:00:00", text(start));
        // With the start moved to 2019-12-31 the range ends after it starts, so the query goes out
        // and its empty answer is awaited.
        travel.findViewById(R.id.btn_query).performClick();
        TestSupport.waitForToast("暂无历史轨迹");
    }

    @Test
    public void closingTheScreenBeforeAFixStopsLocating() {
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, null); // no fix yet
        int before = lm.getLocationUpdateListeners().size();
        ActivityController<MyTravelActivity> travel = Robolectric.buildActivity(MyTravelActivity.class).setup();
        TestSupport.idle();
        // Setup with no fix must register more listeners than the baseline count, and destroy must
        // remove every one it added.
        assertTrue(lm.getLocationUpdateListeners().size() > before);
        travel.pause().stop().destroy();
        assertEquals(before, lm.getLocationUpdateListeners().size());
    }
}
