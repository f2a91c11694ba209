/*
 * Tests the wallet screen and the money management screen opened from it, and supplies helpers
 * that other activity tests import. follow, openWallet, text, answerDialog and waitForDialog turn
 * Robolectric's record of started activities and shown dialogs into test steps: each screen is
 * built from the intent its caller started last, and dialogs are matched by their dialog_message
 * text. The tests check the balance and deposit shown, refunding the deposit from both screens,
 * and that a refund reply arriving after Money_Manage is destroyed shows no dialog.
 */
package com.valrevia.PMTAndroid.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet (money_package) from MainActivity's entry: balance, deposit, card days, coupons, deposit refund. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** The screen the activity started last, built as Android would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so consecutive calls
        // walk the starts in order; if nothing was started, getComponent throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The logged-in user's wallet, opened from MainActivity's "我的钱包". */
    static ActivityController<money_package> openWallet() {
        MainActivity main = TestSupport.startMain();
        TestSupport.clickEntry(main, "我的钱包");
        return follow(main, money_package.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a button of the dialog shown last (CustomDialog) after checking its message. */
    static void answerDialog(String message, int button) {
        // Only the newest dialog is checked, so this must run before any other dialog appears.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        d.findViewById(button).performClick();
    }

    static void waitForDialog(final String message) {
        // The dialog must also be showing, so a dismissed dialog with the same message is not
        // taken for the awaited one.
        waitUntil("dialog " + message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()));
    }

    @Test
    public void walletShowsMoneyAndRefundsTheDeposit() {
        String phone = TestSupport.loggedInUser();
        ActivityController<money_package> c = openWallet();
        money_package wallet = c.get();
        // A new user has two coupons and no deposit, so the balance is 0.00, the deposit prompt is
        // visible and there are no card days.
        waitUntil("wallet", () -> text(wallet, R.id.coupon_sheet).equals("2张") && text(wallet, R.id.text_yajin).equals("0.0"));
        assertEquals("0.00", text(wallet, R.id.text_balance));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.yajin).getVisibility());
        assertEquals("0天", text(wallet, R.id.text_hd_day));
        wallet.findViewById(R.id.but_tk).performClick();
        // A refund without a paid deposit ends in a toast rather than a dialog.
        assertEquals("您未缴纳押金", TestSupport.toast());
        wallet.findViewById(R.id.but_huandianCard).performClick();
        Mypowercard cards = follow(wallet, Mypowercard.class).get();
        waitForDialog("请先交纳押金");
        // Extra idle time lets any late card-list reply arrive; the table must stay empty while
        // the deposit prompt is showing.
        TestSupport.idleFor(300);
        assertEquals("no card from the deposit prompt's reply", 0, ((TableLayout) cards.findViewById(R.id.table_taocan)).getChildCount());

        server().markDepositPaid(phone);
        server().setBalance(phone, 12.345);
        // Pausing and resuming makes the wallet reload the values just changed on the server.
        c.pause().resume();
        waitUntil("deposit", () -> text(wallet, R.id.text_yajin).equals("299.0"));
        // A balance of 12.345 is shown to two decimals as 12.35.
        assertEquals("12.35", text(wallet, R.id.text_balance));
        assertEquals(View.GONE, wallet.findViewById(R.id.yajin).getVisibility());

        wallet.findViewById(R.id.but_tk).performClick();
        answerDialog("确定要退押金吗？", R.id.dialog_positive);
        waitForDialog("押金退还成功，将原路退回");
        answerDialog("押金退还成功，将原路退回", R.id.dialog_positive);
        // Confirming the success dialog finishes the wallet, and the server's deposit must then be
        // 0.
        assertTrue(wallet.isFinishing());
        assertEquals(0.0, server().deposit(phone), 0);
    }

    @Test
    public void moneyManageRefundsOnlyAPaidDeposit() {
        String phone = TestSupport.loggedInUser();
        money_package wallet = openWallet().get();
        wallet.findViewById(R.id.but_manager).performClick();
        Money_Manage manage = follow(wallet, Money_Manage.class).get();
        manage.findViewById(R.id.linear_tixian).performClick();
        // Withdrawal is not offered and only shows a toast.
        assertEquals("暂不可提现", TestSupport.toast());

        manage.findViewById(R.id.linear_yajin).performClick();
        answerDialog("确定要退押金吗？", R.id.dialog_positive);
        // Without a paid deposit the confirmation leads to a refusal dialog, and the screen stays
        // open.
        waitForDialog("您尚未交纳押金");
        answerDialog("您尚未交纳押金", R.id.dialog_positive);
        assertFalse(manage.isFinishing());

        server().markDepositPaid(phone);
        manage.findViewById(R.id.linear_yajin).performClick();
        answerDialog("确定要退押金吗？", R.id.dialog_positive);
        waitForDialog("押金退还成功，将原路退回");
        answerDialog("押金退还成功，将原路退回", R.id.dialog_positive);
        assertTrue(manage.isFinishing());
        assertEquals(0.0, server().deposit(phone), 0);
    }

    @Test
    public void aRefundReplyAfterLeavingMoneyManageShowsNoDialog() {
        String phone = TestSupport.loggedInUser();
        server().markDepositPaid(phone);
        money_package wallet = openWallet().get();
        wallet.findViewById(R.id.but_manager).performClick();
        ActivityController<Money_Manage> c = follow(wallet, Money_Manage.class);
        c.get().findViewById(R.id.linear_yajin).performClick();
        answerDialog("确定要退押金吗？", R.id.dialog_positive);
        // The screen is left and destroyed before the refund reply is handled; the server still
        // refunds.
        c.get().findViewById(R.id.img_back).performClick();
        c.pause().stop().destroy();
        waitUntil("deposit refunded", () -> server().deposit(phone) == 0);
        // Extra idle time lets the late reply run, and then no shown dialog may carry the refund
        // success message.
        TestSupport.idleFor(300);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.dialog_message);
            assertFalse(message != null && message.getText().toString().equals("押金退还成功，将原路退回"));
        }
    }
}
