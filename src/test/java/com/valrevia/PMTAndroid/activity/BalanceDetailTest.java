/*
 * Checks detail_balance, the balance-details screen reached from the wallet, using WalletTest's
 * openWallet, follow and text helpers. One test tops up 20 with the radio_zfb option, sees the
 * payment cancelled, has the server mark the order paid, and resumes the wallet until it shows
 * 20.00; it then checks the overview and each tab. The other creates the screen offline and checks
 * that its query thread ends and the loading dialog can be shown and hidden.
 */
package com.valrevia.PMTAndroid.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static com.valrevia.PMTAndroid.TestSupport.waitUntil;
import static com.valrevia.PMTAndroid.activity.WalletTest.follow;
import static com.valrevia.PMTAndroid.activity.WalletTest.openWallet;
import static com.valrevia.PMTAndroid.activity.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Balance details (detail_balance): the overview and the six tabs, after a top-up the stand-in marked paid. */
@RunWith(RobolectricTestRunner.class)
public class BalanceDetailTest {

    @Test
    public void detailsListTheTopUpUnderItsTabs() {
        String phone = TestSupport.loggedInUser();
        ActivityController<money_package> w = openWallet();
        money_package wallet = w.get();
        wallet.findViewById(R.id.but_invest).performClick();
        balance topUp = follow(wallet, balance.class).get();
        TestSupport.type(topUp, R.id.edit_money, "20");
        ((RadioButton) topUp.findViewById(R.id.radio_zfb)).setChecked(true);
        topUp.findViewById(R.id.zhifu).performClick();
        TestSupport.waitForToast("您取消了支付");
        server().markLatestOrderPaid(phone);
        // Pausing and resuming makes the wallet fetch its balance again.
        w.pause().resume();
        waitUntil("balance", () -> text(wallet, R.id.text_balance).equals("20.00"));

        wallet.findViewById(R.id.but_balance).performClick();
        detail_balance detail = follow(wallet, detail_balance.class).get();
        final LinearLayout rows = detail.findViewById(R.id.linearLayout_details);
        waitUntil("overview", () -> text(detail, R.id.cz_value).equals("20.00"));
        assertEquals("0.00", text(detail, R.id.consume_value));
        // This field uses one decimal place, unlike the two-decimal overview values.
        assertEquals("20.0", text(detail, R.id.balance_value));
        // A single ImageView child is the empty-state picture; one non-ImageView child is a record
        // row.
        waitUntil("all records", () -> rows.getChildCount() == 1 && !(rows.getChildAt(0) instanceof ImageView));
        assertEquals("充值", text(detail, R.id.textView1));
        assertEquals("+20.00", text(detail, R.id.textView3));
        assertTrue(text(detail, R.id.textView2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        int[] empty = {R.id.b_give, R.id.b_consume, R.id.b_back, R.id.b_get};
        for (int tab : empty) {
            detail.findViewById(tab).performClick();
            // These four tabs have no records, so each must show the empty picture.
            waitUntil("empty tab", () -> rows.getChildCount() == 1 && rows.getChildAt(0) instanceof ImageView);
            // Waiting a little longer then checking again catches a late response replacing the
            // picture.
            TestSupport.idleFor(200);
            assertTrue(rows.getChildAt(0) instanceof ImageView);
        }
        detail.findViewById(R.id.b_add).performClick();
        waitUntil("top-up tab", () -> rows.getChildCount() == 1 && !(rows.getChildAt(0) instanceof ImageView));
        assertEquals("充值", text(detail, R.id.textView1));
    }

    @Test
    public void aFailedQueryEndsItsThreadAndTheLoadingDialogShowsAndHides() {
        TestSupport.loggedInUser();
        detail_balance[] detail = {null};
        // With the server unreachable, creating the screen starts a query that fails with the
        // toast.
        TestSupport.offline(() -> {
            detail[0] = Robolectric.buildActivity(detail_balance.class).setup().get();
            TestSupport.waitForToast("查询失败");
        });
        // The loop thread started for the query must stop after the failure.
        waitUntil("query thread ends", () -> !TestSupport.looping(detail_balance.class));
        detail[0].showDialog();
        TestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        detail[0].destroyDialog();
        TestSupport.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
