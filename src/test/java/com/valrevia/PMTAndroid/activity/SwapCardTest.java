/*
 * Drives the card purchase screen (Mypowercard) against the server object from TestSupport. It
 * covers cards listed three to a row, a price reduced by a coupon and points, payment from the
 * balance with the pay password or through two external channels, and bought cards refunded,
 * activated and counted down in MytaocanActivity. It also covers coupons picked in Mycoupon. The
 * helpers set up a customer, open the card list from the wallet and pick tiles and rows, reusing
 * WalletTest's follow, text, answerDialog and waitForDialog. Each screen is built from the intent
 * the previous one started, so the steps must run in the order shown.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;
import com.valrevia.PMTAndroid.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static com.valrevia.PMTAndroid.TestSupport.waitUntil;
import static com.valrevia.PMTAndroid.activity.WalletTest.answerDialog;
import static com.valrevia.PMTAndroid.activity.WalletTest.follow;
import static com.valrevia.PMTAndroid.activity.WalletTest.openWallet;
import static com.valrevia.PMTAndroid.activity.WalletTest.text;
import static com.valrevia.PMTAndroid.activity.WalletTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Swap cards: buying one (Mypowercard) with coupon, points and the pay password; my cards; coupons. */
@RunWith(RobolectricTestRunner.class)
public class SwapCardTest {

    /** A logged-in user with the deposit paid, points and a pay password; returns the phone. */
    static String customer(double balance) {
        // The pay password set here is the one the tests later pass to payWithBalance; the balance
        // varies per test to make payments fail or succeed.
        String phone = TestSupport.loggedInUser();
        server().markDepositPaid(phone);
        server().setPoints(phone, 100);
        server().setPayPassword(phone, "654321");
        server().setBalance(phone, balance);
        return phone;
    }

    static ActivityController<Mypowercard> openCards(money_package wallet) {
        // The wallet fills in later, so the paid deposit of 299.0 must appear before the card
        // button is used.
        waitUntil("wallet", () -> text(wallet, R.id.text_yajin).equals("299.0"));
        wallet.findViewById(R.id.but_huandianCard).performClick();
        ActivityController<Mypowercard> c = follow(wallet, Mypowercard.class);
        TableLayout table = c.get().findViewById(R.id.table_taocan);
        // The list counts as loaded only when the table holds exactly one TableRow of three tiles,
        // the default card list in these tests.
        waitUntil("cards", () -> table.getChildCount() == 1 && ((TableRow) table.getChildAt(0)).getChildCount() == 3);
        return c;
    }

    static <V extends View> V tile(Mypowercard cards, int i, int id) {
        // Only the first row is read, so i must be 0 to 2 for the default three-card list.
        TableRow row = (TableRow) ((TableLayout) cards.findViewById(R.id.table_taocan)).getChildAt(0);
        return row.getChildAt(i).findViewById(id);
    }

    /** Pays with the balance: the pay-password sheet takes the six digits. */
    static void payWithBalance(Mypowercard cards, String password) {
        ((RadioButton) cards.findViewById(R.id.radio_buton01)).setChecked(true);
        TestSupport.clickGuarded(cards.findViewById(R.id.button_pay));
        TestSupport.idle();
        // The sheet is a DialogFragment added under the tag "Pay"; its title must ask for the
        // password before the digits are typed into pay_pwd_view.
        DialogFragment sheet = (DialogFragment) cards.getSupportFragmentManager().findFragmentByTag("Pay");
        assertEquals("输入密码", ((TextView) sheet.getDialog().findViewById(R.id.tv_content)).getText().toString());
        ((TextView) sheet.getDialog().findViewById(R.id.pay_pwd_view)).setText(password);
    }

    @Test
    public void buyACardWithCouponAndPointsFromTheBalance() {
        // A balance of 50 is below the 88.0 total reached later, so the first payment must fail.
        String phone = customer(50);
        money_package wallet = openWallet().get();
        ActivityController<Mypowercard> c = openCards(wallet);
        Mypowercard cards = c.get();
        // Tile 0 is the 99.0 monthly card and tile 1 costs 29.9; selecting a tile sets text_total
        // to its price.
        assertEquals("月卡", ((TextView) tile(cards, 0, R.id.t_title)).getText().toString());
        assertEquals("￥99.0", ((TextView) tile(cards, 0, R.id.t_number)).getText().toString());
        // Tile 1 is chosen and then tile 0 again, leaving 99.0 as the base the coupon is taken
        // from.
        tile(cards, 1, R.id.linear_taocan).performClick();
        assertEquals("29.9", text(cards, R.id.text_total));
        tile(cards, 0, R.id.linear_taocan).performClick();
        assertEquals("99.0", text(cards, R.id.text_total));

        cards.findViewById(R.id.coupon_title).performClick();
        Mycoupon coupons = follow(cards, Mycoupon.class).get();
        LinearLayout list = coupons.findViewById(R.id.linear_change_coupon);
        waitUntil("coupons", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Picking a coupon starts Mypowercard and finishes Mycoupon; newIntent delivers that
        // intent to the existing card screen, which applies the coupon.
        Intent back = shadowOf(coupons).getNextStartedActivity();
        assertTrue(coupons.isFinishing());
        c.newIntent(back);
        // 99.0 minus the 10.0 coupon gives 89.0.
        assertEquals("89.0", text(cards, R.id.text_total));
        assertEquals("￥10.0", text(cards, R.id.text_preferential));
        assertEquals("新人换电券", text(cards, R.id.coupon_title));

        ((Switch) cards.findViewById(R.id.switch_points)).setChecked(true);
        // Points take a further 1.0 off: 89.0 - 1.0 = 88.0.
        assertEquals("折扣: ￥1.0元", text(cards, R.id.text_zhekou));
        assertEquals("88.0", text(cards, R.id.text_total));

        // With 50 on the balance the 88.0 order is refused, which is reported by both a dialog and
        // a toast; the dialog is closed before the retry.
        payWithBalance(cards, "654321");
        waitForDialog("余额不足");
        assertEquals("支付失败", TestSupport.toast());
        answerDialog("余额不足", R.id.dialog_positive);

        server().setBalance(phone, 100);
        payWithBalance(cards, "654321");
        waitForDialog("支付成功");
        // Waits until TestSupport no longer reports a looper running for HttpUtil, so the payment
        // reply has been handled before anything is checked.
        waitUntil("payment reply thread ends", () -> !TestSupport.looping(HttpUtil.class));
        // 100 - 88.0 leaves 12.0.
        assertEquals(12.0, server().balance(phone), 0.001);
        // After a payment succeeds, the screen goes back to the 99.0 price, a 0.0 discount and the
        // placeholder coupon title, since the coupon has been spent.
        assertEquals("99.0", text(cards, R.id.text_total));
        assertEquals("￥0.0", text(cards, R.id.text_preferential));
        assertEquals("立即使用", text(cards, R.id.coupon_title));
    }

    /** Pays by Alipay or WeChat; the stand-in then marks the order paid as the channel's notify would. */
    static void payByChannel(Mypowercard cards, int radio, String phone) {
        ((RadioButton) cards.findViewById(radio)).setChecked(true);
        // The order from before the click lets the wait tell a new order from an old one; it may
        // be null if the user has no order yet, which the wait allows for.
        String before = server().lastPayOrder(phone);
        TestSupport.clickGuarded(cards.findViewById(R.id.button_pay));
        waitUntil("pay order", () -> server().lastPayOrder(phone) != null && !server().lastPayOrder(phone).equals(before));
    }

    static TextView row(MytaocanActivity mine, int i, int id) {
        // Row i of MytaocanActivity's card list, which holds one child view per bought card.
        return ((LinearLayout) mine.findViewById(R.id.linear_card)).getChildAt(i).findViewById(id);
    }

    @Test
    public void myCardsRefundActivateAndCountDown() {
        // With a balance of 0, both cards in this test are paid through a channel rather than from
        // the balance.
        String phone = customer(0);
        ActivityController<money_package> w = openWallet();
        money_package wallet = w.get();
        ActivityController<Mypowercard> c = openCards(wallet);
        Mypowercard cards = c.get();
        tile(cards, 1, R.id.linear_taocan).performClick();
        assertEquals("29.9", text(cards, R.id.text_total));
        // The first channel answers with the cancelled-payment toast here; the order is then
        // marked paid on the server anyway, so the card counts as bought.
        payByChannel(cards, R.id.radio_buton03, phone);
        TestSupport.waitForToast("您取消了支付");
        // The server now holds the 29.9 card as paid.
        server().markLatestOrderPaid(phone);

        tile(cards, 0, R.id.linear_taocan).performClick();
        ((RadioButton) cards.findViewById(R.id.radio_buton02)).setChecked(true);
        // The second channel first needs WeChat authorisation; once the code is mapped to an
        // openid and delivered, the app creates the WeChat pay order.
        TestSupport.clickGuarded(cards.findViewById(R.id.button_pay));
        waitForDialog("请先进行微信授权");
        server().mapWxCode("code-" + phone, "openid-" + phone);
        String before = server().lastPayOrder(phone);
        TestSupport.deliverWxAuth("code-" + phone);
        // The earlier order exists, so lastPayOrder is not null here and only a change needs
        // checking.
        waitUntil("WeChat pay order", () -> !server().lastPayOrder(phone).equals(before));
        server().markLatestOrderPaid(phone);

        cards.findViewById(R.id.button_mycard).performClick();
        // Pausing the card screen puts it in the state Android leaves it in when another screen
        // opens; it is resumed after the back arrow below.
        c.pause();
        MytaocanActivity mine = follow(cards, MytaocanActivity.class).get();
        LinearLayout list = mine.findViewById(R.id.linear_card);
        // Two cards were bought, so the list must show two rows and hide the empty-list view; row
        // 0 is the monthly card and row 1 is not yet activated.
        waitUntil("my cards", () -> list.getChildCount() == 2);
        assertEquals(View.GONE, mine.findViewById(R.id.linear_null).getVisibility());
        assertEquals("月卡", row(mine, 0, R.id.text_title).getText().toString());
        assertEquals("未激活", row(mine, 1, R.id.text_bottom).getText().toString());

        // Refunding row 0 takes a confirmation and must end with the refunded state and a refund
        // time label.
        row(mine, 0, R.id.text_return_money).performClick();
        answerDialog("确定要退款吗？", R.id.dialog_positive);
        TestSupport.waitForToast("退款成功");
        waitUntil("refunded", () -> row(mine, 0, R.id.text_bottom).getText().toString().equals("已退款"));
        assertEquals("退款时间:", row(mine, 0, R.id.text_middle).getText().toString());

        // Activating row 1 takes a confirmation and shows the activation time; the wait on
        // MytaocanActivity's looper lets its reply thread finish first.
        row(mine, 1, R.id.text_activate).performClick();
        answerDialog("确定要激活套餐吗？", R.id.dialog_positive);
        waitUntil("activated", () -> row(mine, 1, R.id.text_bottom).getText().toString().equals("已激活"));
        assertEquals("激活时间:", row(mine, 1, R.id.text_middle).getText().toString());
        waitUntil("activation thread ends", () -> !TestSupport.looping(MytaocanActivity.class));

        // Taking battery 37 must succeed, after which refresh reloads the list and row 1 must show
        // that charging has started, with a date range.
        assertNotNull(server().takeBattery(phone, 37));
        mine.refresh();
        waitUntil("charging", () -> row(mine, 1, R.id.text_bottom).getText().toString().equals("开始计费"));
        assertTrue(row(mine, 1, R.id.text_middle_time).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d.* - \\d{4}-\\d\\d-\\d\\d"));
        mine.findViewById(R.id.img_back).performClick();
        // The back arrow starts Mypowercard; newIntent and resume bring back the card screen,
        // whose countdown shows about 7 × 24 = 168 hours, or 167 once a few seconds have passed.
        c.newIntent(shadowOf(mine).getNextStartedActivity()).resume();
        waitUntil("countdown", () -> text(cards, R.id.text_day).matches("16[78]:\\d\\d:\\d\\d"));
        // Pausing and resuming the wallet makes it reload, and the card days must now read seven
        // days.
        w.pause().resume();
        waitUntil("card days in the wallet", () -> text(wallet, R.id.text_hd_day).equals("7天"));
    }

    @Test
    public void aCouponFromTheWalletPaysPartOfACard() {
        // With a balance of 100, the 89.0 total leaves 11.0.
        String phone = customer(100);
        money_package wallet = openWallet().get();
        // The count of two covers the battery-swap coupon and the store coupon listed below.
        waitUntil("wallet", () -> text(wallet, R.id.coupon_sheet).equals("2张"));
        wallet.findViewById(R.id.but_coupon).performClick();
        Mycoupon coupons = follow(wallet, Mycoupon.class).get();
        LinearLayout change = coupons.findViewById(R.id.linear_change_coupon);
        waitUntil("coupons", () -> change.getChildCount() == 1);
        assertEquals("新人换电券", ((TextView) change.getChildAt(0).findViewById(R.id.text_c_title)).getText().toString());
        assertEquals("10.0", ((TextView) change.getChildAt(0).findViewById(R.id.text_facevalue)).getText().toString());
        assertTrue(((TextView) change.getChildAt(0).findViewById(R.id.text_date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d 至 \\d{4}-\\d\\d-\\d\\d"));
        // The store tab must become visible and list the store coupon, with the empty-list view
        // hidden.
        coupons.findViewById(R.id.edit_store_ticket).performClick();
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.coupon_scroll_store).getVisibility());
        LinearLayout store = coupons.findViewById(R.id.linear_store_coupon);
        assertEquals("商城满减券", ((TextView) store.getChildAt(0).findViewById(R.id.text_c_title)).getText().toString());
        assertEquals(View.GONE, coupons.findViewById(R.id.linear_no_store).getVisibility());
        // Switching back to the swap tab before the tap, since the coupon to pick sits in
        // linear_change_coupon.
        coupons.findViewById(R.id.edit_change_ticket).performClick();

        // Picking a coupon from the wallet opens a new Mypowercard with the coupon applied to the
        // default first card: 99.0 - 10.0 = 89.0.
        change.getChildAt(0).performClick();
        assertTrue(coupons.isFinishing());
        Mypowercard cards = follow(coupons, Mypowercard.class).get();
        TableLayout table = cards.findViewById(R.id.table_taocan);
        waitUntil("cards", () -> table.getChildCount() == 1);
        assertEquals("89.0", text(cards, R.id.text_total));
        assertEquals("新人换电券", text(cards, R.id.coupon_title));
        payWithBalance(cards, "654321");
        waitForDialog("支付成功");
        // 100 - 89.0 leaves 11.0.
        assertEquals(11.0, server().balance(phone), 0.001);
    }

    @Test
    public void couponsShowTheirPicturesAndANewIntentRedrawsThemOnce() {
        TestSupport.loggedInUser();
        money_package wallet = openWallet().get();
        waitUntil("wallet", () -> text(wallet, R.id.coupon_sheet).equals("2张"));
        wallet.findViewById(R.id.but_coupon).performClick();
        ActivityController<Mycoupon> c = follow(wallet, Mycoupon.class);
        LinearLayout change = c.get().findViewById(R.id.linear_change_coupon);
        // A row counts as drawn only once its background is a BitmapDrawable, meaning the coupon
        // picture has loaded.
        waitUntil("coupon picture", () -> change.getChildCount() == 1 && change.getChildAt(0).getBackground() instanceof BitmapDrawable);
        // A new intent carrying "time" must not add a second row.
        c.newIntent(new Intent().putExtra("time", "3天"));
        assertEquals(1, change.getChildCount());
        change.getChildAt(0).performClick();
        // The "time" extra from the new intent must be carried in the intent that a coupon tap
        // starts.
        assertEquals("3天", shadowOf(c.get()).getNextStartedActivity().getStringExtra("time"));
    }

    @Test
    public void sevenCardsAreAllListedThreeToARow() {
        customer(0);
        Mypowercard cards = openCards(openWallet().get()).get();
        StringBuilder seven = new StringBuilder();
        // Builds a JSON array of seven cards, from {"id":1,"h_title":"卡1","h_money":9.9} to id 7.
        for (int i = 1; i <= 7; i++) seven.append(i == 1 ? "[" : ",").append("{\"id\":").append(i).append(",\"h_title\":\"卡").append(i).append("\",\"h_money\":9.9}");
        cards.handler.sendMessage(cards.handler.obtainMessage(1, seven + "]"));   // the card list reply with seven cards
        TestSupport.idle();
        TableLayout table = cards.findViewById(R.id.table_taocan);
        // Seven cards need rows of 3, 3 and 1; the fourth row counted is the one already shown, so
        // 卡7 sits alone in row 3.
        assertEquals(4, table.getChildCount());
        assertEquals(3, ((TableRow) table.getChildAt(2)).getChildCount());
        assertEquals("卡7", ((TextView) ((TableRow) table.getChildAt(3)).getChildAt(0).findViewById(R.id.t_title)).getText().toString());
    }
}
