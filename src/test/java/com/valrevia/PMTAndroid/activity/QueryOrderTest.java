/*
 * Tests the battery order screen (QueryOrder) opened from MainActivity. One test seeds one
 * returned order and one order still in use on the server, then checks the card in the current
 * list, the card in the history list, switching between the two lists and expanding a history
 * card. The other test runs the query offline and checks that its background loop stops after the
 * failure toast.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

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

/** Battery orders (QueryOrder) from MainActivity's "电池订单": the current one and the history. */
@RunWith(RobolectricTestRunner.class)
public class QueryOrderTest {

    @Test
    public void currentAndHistoryOrders() {
        // The reset keeps batteries taken in earlier tests from adding orders to this user's
        // lists.
        server().reset(); // the seed's batteries are free again
        String phone = TestSupport.loggedInUser();
        server().markDepositPaid(phone);
        // Taking at cabinet 37, returning at 38 and taking again at 37 leaves exactly one history
        // order and one current order. The cards show 37 as 岳麓山换电柜 and 38 as 五一广场换电柜.
        server().takeBattery(phone, 37);          // 101, given back at another cabinet
        server().returnBattery(phone, 38);
        server().takeBattery(phone, 37);          // 102, in use

        MainActivity main = TestSupport.startMain();
        TestSupport.clickEntry(main, "电池订单");
        Intent next = shadowOf(main).getNextStartedActivity();
        QueryOrder orders = Robolectric.buildActivity(QueryOrder.class, next).setup().get();
        LinearLayout current = orders.findViewById(R.id.linear_currentOrder);
        LinearLayout history = orders.findViewById(R.id.linear_historyOrder);
        // Both lists fill in the background, so the test waits for the total of two and then
        // checks they split one and one.
        waitUntil("orders", () -> current.getChildCount() + history.getChildCount() == 2);
        assertEquals(1, current.getChildCount());
        View card = current.getChildAt(0);
        // The current card holds 0102, the battery from the second take, not the returned 0101.
        assertEquals("PMT48V0102", text(card.findViewById(R.id.current02)));
        assertEquals("48V", text(card.findViewById(R.id.current04)));
        assertEquals("岳麓山换电柜", text(card.findViewById(R.id.current06)));

        // Tapping the history tab shows the history scroll and hides the current scroll and
        // history_image.
        orders.findViewById(R.id.edit_history_order).performClick();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.scroll_history).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.scroll_current).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.history_image).getVisibility());
        View old = history.getChildAt(0);
        assertEquals("PMT48V0101", text(old.findViewById(R.id.history02)));
        assertEquals("岳麓山换电柜", text(old.findViewById(R.id.history08)));
        assertEquals("五一广场换电柜", text(old.findViewById(R.id.history09)));
        assertEquals("5.0", text(old.findViewById(R.id.history05)));
        // Row05 of a history card stays hidden until history11 is tapped; tapping it shows the row
        // and hides history11 itself.
        assertEquals(View.GONE, old.findViewById(R.id.row05).getVisibility());
        old.findViewById(R.id.history11).performClick();
        assertEquals(View.VISIBLE, old.findViewById(R.id.row05).getVisibility());
        assertEquals(View.GONE, old.findViewById(R.id.history11).getVisibility());
    }

    @Test
    public void aFailedQueryEndsItsThread() {
        TestSupport.loggedInUser();
        TestSupport.offline(() -> {
            Robolectric.buildActivity(QueryOrder.class).setup();
            TestSupport.waitForToast("查询失败");
        });
        // After the failed query, the looper that QueryOrder started must quit, or its thread
        // would keep running after the test.
        waitUntil("query thread ends", () -> !TestSupport.looping(QueryOrder.class));
    }
}
