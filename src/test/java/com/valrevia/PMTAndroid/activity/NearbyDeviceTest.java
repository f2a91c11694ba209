/*
 * Checks the nearby-devices screen under Robolectric. The main test waits for five markers,
 * narrows them to a 3 km radius and back, and taps markers to fill the bottom panel. It then
 * follows the navigation button to GaoDeNavagation's route and distance. Two more tests check the
 * 3 km filter when the fix arrives after the points and under a German locale, using helpers that
 * wait for a loaded, measured screen and apply the filter.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static com.valrevia.PMTAndroid.TestSupport.waitUntil;
import static com.valrevia.PMTAndroid.activity.BatteryInfoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby devices (NearbyDevice) from MainActivity's "附近设备": markers, radius filter, details, navigation. */
@RunWith(RobolectricTestRunner.class)
public class NearbyDeviceTest {

    @Before
    public void setUp() {
        // Unlike the track tests, the server is fetched but not reset; the fix at 28.19, 112.95 is
        // the origin of the distances and route checked below.
        server();
        BatteryInfoTest.locateAt(28.19, 112.95);
    }

    static List<String> titles(AMap map) {
        List<String> t = new ArrayList<>();
        for (Marker m : map.getStandInMarkers()) t.add(m.getTitle());
        return t;
    }

    /** The user zooms in on the marker and taps its icon on the map view. */
    static void tap(MapView view, AMap map, String title) {
        // Every marker with the title is tapped, and none if no title matches. The camera moves to
        // zoom 17 on the marker before projecting, so the screen point matches the view the touch
        // reaches. Down and up 50 ms apart at one spot, 4 pixels above the point, make a single
        // tap.
        for (Marker m : map.getStandInMarkers()) {
            if (!m.getTitle().equals(title)) continue;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 17));
            Point p = map.getProjection().toScreenLocation(m.getPosition());
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        }
    }

    @Test
    public void markersRadiusFilterDetailsAndNavigation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.clickEntry(main, "附近设备");
        Intent next = shadowOf(main).getNextStartedActivity();
        NearbyDevice nearby = Robolectric.buildActivity(NearbyDevice.class, next).setup().get();
        MapView view = nearby.findViewById(R.id.map);
        AMap map = view.getMap();
        // cabinets in service (red) and every store (green)
        waitUntil("markers", () -> map.getStandInMarkers().size() == 5);
        assertTrue(titles(map).containsAll(java.util.Arrays.asList("岳麓山换电柜", "五一广场换电柜", "火车站换电柜", "跑满天湖南大学店", "跑满天开福店")));
        TestSupport.idleFor(1500); // distances are worked out from the fix

        // button01 is the 3 km choice: selecting it turns its text my_color, and confirming leaves
        // two cabinets and one store.
        Button km3 = nearby.findViewById(R.id.button01);
        km3.performClick();
        assertEquals(nearby.getResources().getColor(R.color.my_color), km3.getCurrentTextColor());
        nearby.findViewById(R.id.button_sure).performClick();
        assertEquals(3, map.getStandInMarkers().size());
        assertTrue(titles(map).containsAll(java.util.Arrays.asList("岳麓山换电柜", "五一广场换电柜", "跑满天湖南大学店")));
        // Choosing button03 deselects button01, whose text goes back to my_96, and confirming then
        // shows all five markers again.
        nearby.findViewById(R.id.button03).performClick();
        assertEquals(nearby.getResources().getColor(R.color.my_96), km3.getCurrentTextColor());
        nearby.findViewById(R.id.button_sure).performClick();
        assertEquals(5, map.getStandInMarkers().size());

        // Each tap fills the bottom panel with that marker's data: the store shows its phone,
        // while the cabinet shows 暂无 for its missing phone and 1.0km from the fix.
        tap(view, map, "跑满天湖南大学店");
        TestSupport.idle();
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.map_bottom).getVisibility());
        assertEquals("门店", text(nearby.findViewById(R.id.fj_type)));
        assertEquals("0731-88000001", text(nearby.findViewById(R.id.dh_v)));
        tap(view, map, "岳麓山换电柜");
        TestSupport.idle();
        assertEquals("岳麓山换电柜", text(nearby.findViewById(R.id.fj_name)));
        assertEquals("换电柜", text(nearby.findViewById(R.id.fj_type)));
        assertEquals("正常", text(nearby.findViewById(R.id.zt_v)));
        assertEquals("长沙市岳麓区麓山南路麓山门", text(nearby.findViewById(R.id.wz_v)));
        assertEquals("暂无", text(nearby.findViewById(R.id.dh_v)));
        assertEquals("1.0km", text(nearby.findViewById(R.id.jl_v)));

        // navigation from here to the picked cabinet
        nearby.findViewById(R.id.button_daohang).performClick();
        // The toast comes within the click; the started intent names GaoDeNavagation and is built
        // by hand, so it carries the picked cabinet's address.
        assertEquals("启动导航", TestSupport.toast());
        Intent navi = shadowOf(nearby).getNextStartedActivity();
        assertEquals(GaoDeNavagation.class.getName(), navi.getComponent().getClassName());
        GaoDeNavagation go = Robolectric.buildActivity(GaoDeNavagation.class, navi).setup().get();
        assertEquals("长沙市岳麓区麓山南路麓山门", text(go.findViewById(R.id.text_address)));
        AMap goMap = ((MapView) go.findViewById(R.id.navi_map)).getMap();
        // The route appears later; its first point has the fix's latitude, its second is 28.1846,
        // 112.9419, and the label repeats the panel's 1.0km.
        waitUntil("route", () -> goMap.getStandInPolylines().size() == 1);
        Polyline route = goMap.getStandInPolylines().get(0);
        assertEquals(28.19, route.getPoints().get(0).latitude, 1e-6);
        assertEquals(28.1846, route.getPoints().get(1).latitude, 1e-6);
        assertEquals(112.9419, route.getPoints().get(1).longitude, 1e-6);
        assertEquals("距离：1.0km", text(go.findViewById(R.id.text_distance)));
    }

    /** The screen once its points are loaded and measured. */
    static NearbyDevice measured(NearbyDevice nearby) {
        // Waits for all five markers, then idles 1.5 s so distances are computed; it returns the
        // same screen so calls can chain.
        AMap map = ((MapView) nearby.findViewById(R.id.map)).getMap();
        waitUntil("markers", () -> map.getStandInMarkers().size() == 5);
        TestSupport.idleFor(1500);
        return nearby;
    }

    /** The markers left by the 3 km filter. */
    static int within3km(NearbyDevice nearby) {
        // Selects the 3 km button, confirms, and counts what is left; a measured screen with the
        // fix from setUp gives 3.
        nearby.findViewById(R.id.button01).performClick();
        nearby.findViewById(R.id.button_sure).performClick();
        return ((MapView) nearby.findViewById(R.id.map)).getMap().getStandInMarkers().size();
    }

    @Test
    public void radiusFilterWhenTheFixComesAfterThePoints() {
        // Keeps the fix from setUp and clears the last known location, so the points load with no
        // fix. It then delivers the saved fix, and the filter must still leave 3 once distances
        // follow the late fix.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        NearbyDevice nearby = measured(Robolectric.buildActivity(NearbyDevice.class).setup().get());
        shadowOf(manager).simulateLocation(here);
        TestSupport.idle();
        assertEquals(3, within3km(nearby));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void radiusFilterWhereTheDecimalSeparatorIsAComma() {
        // Only create runs first, and idling lets the fix arrive before start loads the points. In
        // the de-DE locale decimals print with a comma, yet the filter must still leave 3.
        ActivityController<NearbyDevice> c = Robolectric.buildActivity(NearbyDevice.class).create();
        TestSupport.idle(); // the fix is in before the points
        assertEquals(3, within3km(measured(c.start().resume().visible().get())));
    }
}
