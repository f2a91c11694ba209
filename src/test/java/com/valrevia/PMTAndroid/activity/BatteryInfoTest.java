/*
 * Exercises Battery_info opened from MainActivity's "电量" entry against the TestSupport server: the
 * dial, range, place and alarm pop-up for a held battery; locking and unlocking; the list of free
 * batteries with reservation; and removal of the location listener. setUp resets the server,
 * clears the static current battery so each test starts like a new process, and fixes a GPS
 * location. openBatteryInfo waits for MainActivity to start Battery_info after its lists load and
 * builds the screen from that Intent. The tall screen qualifier lets all five list rows be laid
 * out so getChildAt can reach them.
 */
package com.valrevia.PMTAndroid.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevia.PMTAndroid.Adapter.ListDeviceAdapter;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;
import com.valrevia.PMTAndroid.entity.BatteryCurrent;
import com.valrevia.PMTAndroid.entity.BatteryPoint;
import com.valrevia.PMTAndroid.entity.Device;
import com.valrevia.PMTAndroid.util.ClockView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static com.valrevia.PMTAndroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The current battery (Battery_info) from MainActivity's "电量": dial, place, alarms, lock, free batteries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class BatteryInfoTest {

    @Before
    public void setUp() {
        // Resetting the server makes batteries taken or reserved in earlier tests available again.
        server().reset(); // the seed's batteries are free again
        BatteryCurrent.setBatteryCurrent(null); // each test stands for a fresh app process
        locateAt(28.19, 112.95);
    }

    /** The phone's GPS is on, location allowed, and its fix is here. */
    static void locateAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted so either request path succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // The fix is timestamped now and becomes the GPS provider's last known location.
        here.setTime(System.currentTimeMillis());
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** MainActivity's "电量" entry: it fetches the cabinet and store lists and opens Battery_info with them. */
    static Battery_info openBatteryInfo() {
        MainActivity main = TestSupport.startMain();
        TestSupport.clickEntry(main, "电量");
        final Intent[] next = {null};
        // getNextStartedActivity removes the Intent it returns, so the lambda keeps it in the
        // array for the checks below.
        waitUntil("Battery_info to open", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Battery_info.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(Battery_info.class, next[0]).setup().get();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Lets the views lay out and animations run (the main looper's clock moves on). */
    static void frames(long millis) {
        // Advances the main looper's clock, running posted and delayed work up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void currentBatteryShowsChargeRangePlaceAndAlarms() throws Exception {
        String phone = TestSupport.loggedInUser();
        // The deposit is paid and battery 37 is taken, so the screen shows the leased layout.
        server().markDepositPaid(phone);
        server().takeBattery(phone, 37);
        // Sets charge 85 and three alarm codes, of which the pop-up is expected to list two.
        server().setBatteryState(phone, 85, "2,5,99");
        Battery_info info = openBatteryInfo();
        TextView xuhang = info.findViewById(R.id.text_xuhang);
        // Waits for the range text derived from the charge.
        waitUntil("range", () -> text(xuhang).equals("102公里(仅供参考)"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.linear_lease).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.linear_no_lease).getVisibility());
        assertTrue(text(info.findViewById(R.id.text_time)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        waitUntil("place", () -> text(info.findViewById(R.id.text_location)).startsWith("湖南省长沙市岳麓区"));
        // 2.5 s lets the dial's animation reach its final value.
        frames(2500);
        // The dial's value is read from its private field by reflection, so renaming that field
        // breaks this check.
        Field value = ClockView2.class.getDeclaredField("currentValue");
        value.setAccessible(true);
        assertEquals(85f, value.getFloat(info.findViewById(R.id.clock_view2)), 0.01);

        // the alarm pop-up: one row per known code
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout rows = popup.getContentView().findViewById(R.id.linear_warning);
        assertEquals(2, rows.getChildCount());
        assertEquals("高温报警", text(rows.getChildAt(0).findViewById(R.id.text_content)));
        assertEquals("soc低报警", text(rows.getChildAt(1).findViewById(R.id.text_content)));
        // The delete control closes the pop-up.
        popup.getContentView().findViewById(R.id.text_delete).performClick();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void lockAndUnlockThroughTheServer() {
        String phone = TestSupport.loggedInUser();
        server().markDepositPaid(phone);
        server().takeBattery(phone, 37);
        Battery_info info = openBatteryInfo();
        TextView suo = info.findViewById(R.id.suo);
        // Waits on the screen's static flag before pressing the button, since the label depends on
        // the loaded battery.
        waitUntil("current battery", () -> Battery_info.is_current_battery);
        assertEquals("关锁", text(suo));
        suo.performClick();
        waitUntil("lock result", () -> "关锁成功".equals(TestSupport.toast()));
        // showedToast also looks at earlier toasts, so the "发送锁车" message shown on sending is
        // found after the result toast.
        assertTrue(ShadowToast.showedToast("发送锁车"));
        assertEquals("解锁", text(suo));
        suo.performClick();
        waitUntil("unlock result", () -> "解锁成功".equals(TestSupport.toast()));
        assertTrue(ShadowToast.showedToast("发送解锁"));
        assertEquals("关锁", text(suo));

        // locked, then the app starts again: the button and the command follow the battery's state
        suo.performClick();
        waitUntil("lock result", () -> "关锁成功".equals(TestSupport.toast()));
        // Clearing the static and rebuilding from the same Intent mimics a restart, so the label
        // has to come from the server's locked state.
        BatteryCurrent.setBatteryCurrent(null);
        Battery_info again = Robolectric.buildActivity(Battery_info.class, info.getIntent()).setup().get();
        TextView suo2 = again.findViewById(R.id.suo);
        waitUntil("locked state shown", () -> text(suo2).equals("解锁"));
        suo2.performClick();
        waitUntil("unlock result", () -> "解锁成功".equals(TestSupport.toast()));
        assertEquals("关锁", text(suo2));

        // the battery does not answer: the server's failure is shown, the button stays
        server().setBatteryOnline(phone, false);
        suo2.performClick();
        waitUntil("failure", () -> "电池不在线，指令发送失败".equals(TestSupport.toast()));
        assertEquals("关锁", text(suo2));
    }

    @Test
    public void listShowsFreeBatteriesAndReservesOneWithADeposit() {
        String phone = TestSupport.loggedInUser();
        Battery_info info = openBatteryInfo();
        ListView list = info.findViewById(R.id.device_listView);
        // Five rows: the cabinets and stores the server seeds.
        waitUntil("rows", () -> list.getAdapter().getCount() == 5);
        // A short idle lets the ListView create its child rows.
        frames(100);
        assertEquals(View.VISIBLE, info.findViewById(R.id.linear_no_lease).getVisibility());
        assertEquals("岳麓山换电柜", text(list.getChildAt(0).findViewById(R.id.exchange_view_01)));
        assertEquals("换电柜", text(list.getChildAt(0).findViewById(R.id.exchange_view_02)));
        assertEquals("2组", text(list.getChildAt(0).findViewById(R.id.exchange_view_03)));
        assertEquals("1组", text(list.getChildAt(1).findViewById(R.id.exchange_view_03)));
        assertEquals("0组", text(list.getChildAt(2).findViewById(R.id.exchange_view_03)));
        assertEquals("跑满天湖南大学店", text(list.getChildAt(3).findViewById(R.id.exchange_view_01)));
        assertEquals("门店", text(list.getChildAt(3).findViewById(R.id.exchange_view_02)));
        assertEquals("1组", text(list.getChildAt(3).findViewById(R.id.exchange_view_03)));
        assertEquals("0组", text(list.getChildAt(4).findViewById(R.id.exchange_view_03)));
        assertEquals("长沙市岳麓区麓山南路麓山门", text(list.getChildAt(0).findViewById(R.id.exchange_view_05)));

        // reserving needs a deposit: the server refuses, the app prompts for it
        View reserve = list.getChildAt(0).findViewById(R.id.yuyue);
        assertEquals(View.VISIBLE, reserve.getVisibility());
        reserve.performClick();
        // Before a deposit is paid the server refuses and the app shows its prompt.
        TestSupport.waitForToast("请先交纳押金");
        server().markDepositPaid(phone);
        reserve.performClick();
        TestSupport.waitForToast("预约成功，请在30分钟内到岳麓山换电柜取电池");
    }

    @Test
    public void bookTheChosenDeviceAndReuseRows() {
        String phone = TestSupport.loggedInUser();
        Battery_info info = openBatteryInfo();
        ListView list = info.findViewById(R.id.device_listView);
        waitUntil("rows", () -> list.getAdapter().getCount() == 5);
        frames(100);
        View book = info.findViewById(R.id.yuyue);
        book.performClick();
        // With no row chosen, booking is refused at once without a server call.
        assertEquals("请先选中设备", TestSupport.toast());
        list.performItemClick(list.getChildAt(0), 0, 0);
        book.performClick();
        TestSupport.waitForToast("请先交纳押金");
        server().markDepositPaid(phone);
        // After the deposit, row 1 is chosen and booked instead of row 0.
        list.performItemClick(list.getChildAt(1), 1, 1);
        book.performClick();
        TestSupport.waitForToast("预约成功，请在30分钟内到五一广场换电柜取电池");

        // a booked store's row, scrolled away and reused for a cabinet of unknown distance
        Device store = new Device();
        store.setObj_type(2);
        store.setDistance(1.2);
        store.setIsSubscribe(1);
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        store.setBitmap(picture);
        // The adapter is built directly: item 0 is a subscribed store with a distance and a
        // picture, item 1 a blank BatteryPoint.
        ListDeviceAdapter adapter = new ListDeviceAdapter(Arrays.asList(store, new BatteryPoint()), R.layout.power_exchange, LayoutInflater.from(info));
        // Passing item 0's view as convertView makes item 1 reuse it.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals("换电柜", text(row.findViewById(R.id.exchange_view_02)));
        assertEquals("", text(row.findViewById(R.id.exchange_view_04)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.yuyue).getVisibility());
        // The store's picture must not stay on the reused row.
        assertNotSame(picture, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.fj_cover)).getDrawable()).getBitmap());
    }

    @Test
    public void closingTheScreenStopsItsLocation() {
        TestSupport.loggedInUser();
        Battery_info info = openBatteryInfo();
        ShadowLocationManager lm = shadowOf((LocationManager) info.getSystemService(Context.LOCATION_SERVICE));
        // Listeners already registered by the first screen are counted so only the second screen's
        // are measured.
        int before = lm.getLocationUpdateListeners().size();
        ActivityController<Battery_info> again = Robolectric.buildActivity(Battery_info.class, info.getIntent()).setup();
        TestSupport.idle();
        assertTrue(lm.getLocationUpdateListeners().size() > before);
        again.pause().stop().destroy();
        // Destroying the second screen removes exactly the listeners it added.
        assertEquals(before, lm.getLocationUpdateListeners().size());
    }
}
