/*
 * Exercises the delivery-address screens reached from the shop: the list, the add and edit form
 * with its validation and region picker, deletion with a confirm dialog, picking a place on the
 * map, failed requests while offline, and panning the map without a location. Static helpers open
 * the list, wait for a row count, read cells, pick regions by name and save a form. After a save
 * or delete, the form starts the list again. That intent is fed to the existing list controller
 * through newIntent, so one list instance serves the whole test.
 */
package com.valrevia.PMTAndroid.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.valrevia.PMTAndroid.TestSupport.waitUntil;
import static com.valrevia.PMTAndroid.activity.ShopTest.follow;
import static com.valrevia.PMTAndroid.activity.ShopTest.openShop;
import static com.valrevia.PMTAndroid.activity.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses from the shop's "收货地址" entry: list, add, edit, delete, map pick. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * The shop panel is opened first and then its address entry. follow then returns a controller
     * for the screen the shop started.
     */
    static ActivityController<Address_list> openAddresses(MyshopActivity shop) {
        shop.findViewById(R.id.but_shop).performClick();
        shop.findViewById(R.id.linear_address).performClick();
        return follow(shop, Address_list.class);
    }

    /**
     * Idles the main looper until the table holds exactly count rows. It fails after the wait
     * limit if the count never matches.
     */
    static TableLayout rows(Address_list list, int count) {
        TableLayout table = list.findViewById(R.id.table_address);
        waitUntil(count + " address rows", () -> table.getChildCount() == count);
        return table;
    }

    /**
     * Reads the text of the view with this id inside the row at that index. If the row has no such
     * view, the cast of null still succeeds and getText throws.
     */
    static String cell(TableLayout table, int row, int id) {
        return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The province, city and district picked in the citypicker dialog, by name. */
    static void pickRegion(String... names) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // A name not found in the list is skipped without a click. The picker then stays on its
        // current level, and the following names are searched in that same list.
        for (String name : names) {
            // Looked up again for each name, so each click acts on the list the picker shows after
            // the previous pick.
            ListView list = picker.getWindow().getDecorView().findViewWithTag("citypicker_list");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i).equals(name)) {
                    list.performItemClick(null, i, i);
                    break;
                }
            }
        }
    }

    /** Saves the form; the address screen closes into the (single-task) address list. */
    static void save(Address_details details, ActivityController<Address_list> list, String toast) {
        // clickGuarded waits out the repeat-click guard, which matters when a save follows an
        // earlier guarded tap within three seconds.
        TestSupport.clickGuarded(details.findViewById(R.id.but_submit));
        TestSupport.waitForToast(toast);
        waitUntil("address screen closes", details::isFinishing);
        // Finishing the form starts Address_list. The assertion checks that target, and newIntent
        // delivers it to the open list.
        Intent back = shadowOf(details).getNextStartedActivity();
        assertEquals(Address_list.class.getName(), back.getComponent().getClassName());
        list.newIntent(back);
    }

    @Test
    public void addEditAndDeleteAnAddress() {
        TestSupport.loggedInUser();
        ActivityController<Address_list> c = openAddresses(openShop());
        Address_list list = c.get();
        assertEquals("收货地址", text(list, R.id.topback_text));
        // Lets the list's first load settle, so the zero-row check is not made before rows could
        // arrive.
        TestSupport.idleFor(300);
        assertEquals(0, ((TableLayout) list.findViewById(R.id.table_address)).getChildCount());

        list.findViewById(R.id.add_address).performClick();
        Address_details add = follow(list, Address_details.class).get();
        assertEquals(View.GONE, add.findViewById(R.id.but_delete).getVisibility());
        // Validation runs in a fixed order: name, phone, region, then detail. Each submit below
        // fixes one field and expects the next message.
        add.findViewById(R.id.but_submit).performClick();
        assertEquals("请输入收货人姓名", TestSupport.toast());
        TestSupport.type(add, R.id.edit_name, "赵六");
        // Only seven digits, so the phone check rejects it.
        TestSupport.type(add, R.id.edit_phone, "1391234");
        add.findViewById(R.id.but_submit).performClick();
        assertEquals("请输入正确的手机号", TestSupport.toast());
        TestSupport.type(add, R.id.edit_phone, "13912345678");
        add.findViewById(R.id.but_submit).performClick();
        assertEquals("请选择所在地区", TestSupport.toast());
        add.findViewById(R.id.edit_address).performClick();
        pickRegion("湖南省", "长沙市", "开福区");
        // The form joins the three picked levels with single spaces.
        assertEquals("湖南省 长沙市 开福区", text(add, R.id.edit_address));
        add.findViewById(R.id.but_submit).performClick();
        assertEquals("请输入详细地址", TestSupport.toast());
        TestSupport.type(add, R.id.edit_detail_address, "湘江中路 8号");
        save(add, c, "添加成功");
        TableLayout table = rows(list, 1);
        assertEquals("赵六", cell(table, 0, R.id.text_name));
        // The list joins region and detail without separators, and the space typed into the detail
        // (湘江中路 8号) does not appear.
        assertEquals("湖南省长沙市开福区湘江中路8号", cell(table, 0, R.id.text_address));
        // The only address is marked default even though its switch was never turned on.
        assertEquals(View.VISIBLE, table.getChildAt(0).findViewById(R.id.text_moren).getVisibility());
        table.getChildAt(0).performClick();
        // Tapping the row body opens nothing; editing goes through the row's linear_edit area.
        assertNull(shadowOf(list).getNextStartedActivity());

        list.findViewById(R.id.add_address).performClick();
        Address_details second = follow(list, Address_details.class).get();
        TestSupport.type(second, R.id.edit_name, "钱八");
        TestSupport.type(second, R.id.edit_phone, "13912345679");
        second.findViewById(R.id.edit_address).performClick();
        pickRegion("湖南省", "长沙市", "天心区");
        TestSupport.type(second, R.id.edit_detail_address, "坡子街1号");
        ((Switch) second.findViewById(R.id.switch_choose)).setChecked(true);
        save(second, c, "添加成功");
        table = rows(list, 2);
        // Turning the switch on for the second address moves the default mark off the first row.
        assertEquals(View.GONE, table.getChildAt(0).findViewById(R.id.text_moren).getVisibility());
        assertEquals(View.VISIBLE, table.getChildAt(1).findViewById(R.id.text_moren).getVisibility());

        table.getChildAt(0).findViewById(R.id.linear_edit).performClick();
        Address_details edit = follow(list, Address_details.class).get();
        assertEquals("赵六", text(edit, R.id.edit_name));
        // The form reloads the detail without the space that was typed originally.
        assertEquals("湘江中路8号", text(edit, R.id.edit_detail_address));
        // The switch is off because the default now belongs to the second address.
        assertFalse(((Switch) edit.findViewById(R.id.switch_choose)).isChecked());
        TestSupport.type(edit, R.id.edit_name, "赵小六");
        save(edit, c, "修改成功");
        // Polls the first row's name, because the count stays at two while the edit shows up.
        waitUntil("edited row", () -> cell(rows(list, 2), 0, R.id.text_name).equals("赵小六"));

        rows(list, 2).getChildAt(0).findViewById(R.id.linear_edit).performClick();
        Address_details delete = follow(list, Address_details.class).get();
        delete.findViewById(R.id.but_delete).performClick();
        // Delete asks first; only the positive button of this dialog sends the request.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitForToast("删除成功");
        waitUntil("address screen closes", delete::isFinishing);
        // A delete also closes the form into the list, so its intent goes to the same controller.
        c.newIntent(shadowOf(delete).getNextStartedActivity());
        // Only the second address, 钱八, is left.
        assertEquals("钱八", cell(rows(list, 1), 0, R.id.text_name));
    }

    /**
     * Builds a fresh view for the adapter position, without recycling, and reads one text field
     * from it.
     */
    static String poi(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void pickAnAddressOnTheMap() {
        TestSupport.loggedInUser();
        // Fixes the device location before the map screen opens; the places listed below are the
        // ones expected around it.
        BatteryInfoTest.locateAt(28.1822, 112.9430);
        ActivityController<Address_list> c = openAddresses(openShop());
        c.get().findViewById(R.id.add_address).performClick();
        ActivityController<Address_details> d = follow(c.get(), Address_details.class);
        Address_details add = d.get();
        add.findViewById(R.id.image_gps).performClick();
        Serch_location map = follow(add, Serch_location.class).get();
        ListView pois = map.findViewById(R.id.ll);
        // Exactly four nearby places are expected, with 湖南大学 first.
        waitUntil("places around", () -> pois.getAdapter().getCount() == 4);
        assertEquals("湖南大学", poi(pois, 0, R.id.name));
        assertEquals("岳麓区麓山南路2号", poi(pois, 0, R.id.sub));

        ((SearchView) map.findViewById(R.id.search_view)).setQuery("博物馆", false);
        waitUntil("places found", () -> pois.getAdapter().getCount() == 1);
        assertEquals("湖南省博物馆", poi(pois, 0, R.id.name));
        pois.performItemClick(pois.getAdapter().getView(0, null, pois), 0, 0);
        // Confirming closes the map screen, which starts Address_details again with the chosen
        // place.
        map.findViewById(R.id.text_sure).performClick();
        assertTrue(map.isFinishing());
        d.newIntent(shadowOf(map).getNextStartedActivity());
        // The place's region fills edit_address with no spaces, and its street goes into the
        // detail field.
        assertEquals("湖南省长沙市开福区", text(add, R.id.edit_address));
        assertEquals("东风路50号", text(add, R.id.edit_detail_address));

        TestSupport.type(add, R.id.edit_name, "孙七");
        TestSupport.type(add, R.id.edit_phone, "13912345678");
        save(add, c, "添加成功");
        // The saved row combines the map-filled region and street exactly as they were filled in.
        TableLayout table = rows(c.get(), 1);
        assertEquals("湖南省长沙市开福区东风路50号", cell(table, 0, R.id.text_address));
    }

    @Test
    public void aFailedEditOrDeleteEndsItsThread() {
        TestSupport.loggedInUser();
        MyshopActivity shop = openShop();
        ShopTest.addAddress(shop, "李四", "岳麓区", true);
        ActivityController<Address_list> c = openAddresses(shop);
        rows(c.get(), 1).getChildAt(0).findViewById(R.id.linear_edit).performClick();
        Address_details edit = follow(c.get(), Address_details.class).get();
        // Inside offline, every app request is sent to an unreachable proxy, so both the save and
        // the delete fail.
        TestSupport.offline(() -> {
            TestSupport.clickGuarded(edit.findViewById(R.id.but_submit));
            TestSupport.waitForToast("请求失败");
            // Clears the recorded toasts, so the second wait needs a new 请求失败 rather than matching
            // the first.
            ShadowToast.reset();
            edit.findViewById(R.id.but_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitForToast("请求失败");
        });
        // The proxy is back by now. The test passes only once no looping thread still has
        // Address_details frames on its stack.
        waitUntil("request threads end", () -> !TestSupport.looping(Address_details.class));
    }

    @Test
    public void panTheMapWithoutALocationFix() {
        Serch_location pick = Robolectric.buildActivity(Serch_location.class).setup().get(); // location not allowed
        MapView view = pick.findViewById(R.id.maps);
        TestSupport.idle();
        // A drag from (100,100) to (160,220): down at t, move 50 ms later, up at 100 ms, a shift
        // of 60 by 120 pixels.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 220, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 220, 0));
        TestSupport.idle();
        // With no location fix, only the pan decides where the single marker ends up.
        AMap map = view.getMap();
        assertEquals(1, map.getStandInMarkers().size()); // the pin at the new centre
        assertEquals(map.getCameraPosition().target, map.getStandInMarkers().get(0).getPosition());
    }
}
