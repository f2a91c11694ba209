/*
 * Robolectric tests that pay a deposit on the wallet's deposit screen (YajinActivity) and top up
 * the balance on the balance screen, first by Alipay and then by WeChat. Each test logs in a user,
 * opens the wallet with the WalletTest helpers and follows the activity the wallet starts. Neither
 * payment finishes by itself, so the amounts on the server stay at zero until the test marks the
 * deposit or order paid. Pausing and resuming the ActivityController makes the screen look at the
 * server again. The WeChat path needs authorizeWeChat after the authorization prompt, and it is
 * detected by the last pay order changing from the one the Alipay attempt left.
 */
package com.valrevia.PMTAndroid.activity;

import android.widget.RadioButton;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Deposit payment and balance top-up: Alipay and WeChat stay unpaid; the stand-in marks paid only on the test's call. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** WeChat authorizes the app (the code comes back through WXEntryActivity), as after the "unauthorized" reply. */
    private static void authorizeWeChat(String phone) {
        // The code is mapped to an openid on the server before it is delivered, so the app's
        // exchange of the code succeeds; deriving both from the phone keeps each user's pair
        // distinct.
        server().mapWxCode("code-" + phone, "openid-" + phone);
        TestSupport.deliverWxAuth("code-" + phone);
    }

    @Test
    public void depositStaysUnpaidUntilTheServerMarksItPaid() {
        String phone = TestSupport.loggedInUser();
        money_package wallet = openWallet().get();
        // A freshly logged-in user shows "0.0" in the deposit row, which confirms no deposit
        // exists before the flow starts.
        waitUntil("deposit row", () -> text(wallet, R.id.text_yajin).equals("0.0"));
        wallet.findViewById(R.id.yajin).performClick();
        ActivityController<YajinActivity> c = follow(wallet, YajinActivity.class);
        YajinActivity yajin = c.get();
        // The total comes from the server after the screen opens, so the test waits for it rather
        // than asserting at once.
        waitUntil("deposit amount", () -> text(yajin, R.id.text_total).equals("总计 ￥299.0"));
        assertEquals("299.0元押金", text(yajin, R.id.yajin_value));

        ((RadioButton) yajin.findViewById(R.id.radio_zfb)).setChecked(true);
        yajin.findViewById(R.id.zhifu).performClick();
        // The confirmation names the same 299.0 amount. The Alipay attempt then ends in the cancel
        // toast, because nothing completes the payment, and the screen must stay open.
        answerDialog("确定充值299.0元吗？", R.id.dialog_positive);
        TestSupport.waitForToast("您取消了支付");
        assertFalse(yajin.isFinishing());

        ((RadioButton) yajin.findViewById(R.id.radio_wx)).setChecked(true);
        yajin.findViewById(R.id.zhifu).performClick();
        answerDialog("确定充值299.0元吗？", R.id.dialog_positive);
        // The first WeChat attempt only gets the authorization prompt; the WeChat prepay order is
        // placed after authorizeWeChat.
        waitForDialog("请先进行微信授权");
        authorizeWeChat(phone);
        // The order the Alipay attempt left is kept, so a change in the last pay order proves a
        // new WeChat order was created.
        final String alipayOrder = server().lastPayOrder(phone);
        waitUntil("WeChat prepay order", () -> !alipayOrder.equals(server().lastPayOrder(phone)));
        TestSupport.idleFor(300);
        // Even after idling 300 ms with a live WeChat order, the server still holds a deposit of
        // 0.0.
        assertEquals(0.0, server().deposit(phone), 0);
        // On resume the screen looks at the deposit again; while it is unpaid the screen must not
        // finish.
        c.pause().resume();
        TestSupport.idleFor(500);
        assertFalse(yajin.isFinishing());

        // Only after the server records the deposit does the next resume find it paid and close
        // the screen.
        server().markDepositPaid(phone);
        c.pause().resume();
        waitUntil("deposit screen closes", yajin::isFinishing);
    }

    @Test
    public void topUpStaysUnpaidUntilTheServerMarksItPaid() {
        String phone = TestSupport.loggedInUser();
        ActivityController<money_package> w = openWallet();
        money_package wallet = w.get();
        wallet.findViewById(R.id.but_invest).performClick();
        balance topUp = follow(wallet, balance.class).get();
        assertEquals("余额充值", text(topUp, R.id.topback_text));

        // Tapping pay with no amount entered shows a dialog asking for an amount, which is
        // dismissed with its positive button.
        topUp.findViewById(R.id.zhifu).performClick();
        waitForDialog("请输入充值金额");
        answerDialog("请输入充值金额", R.id.dialog_positive);

        // With 20 entered, the Alipay attempt still creates an order on the server even though it
        // ends in the cancel toast.
        TestSupport.type(topUp, R.id.edit_money, "20");
        ((RadioButton) topUp.findViewById(R.id.radio_zfb)).setChecked(true);
        topUp.findViewById(R.id.zhifu).performClick();
        TestSupport.waitForToast("您取消了支付");
        assertNotNull(server().lastPayOrder(phone));

        ((RadioButton) topUp.findViewById(R.id.radio_wx)).setChecked(true);
        topUp.findViewById(R.id.zhifu).performClick();
        waitForDialog("请先进行微信授权");
        authorizeWeChat(phone);
        final String alipayOrder = server().lastPayOrder(phone);
        waitUntil("WeChat prepay order", () -> !alipayOrder.equals(server().lastPayOrder(phone)));
        assertEquals(0.0, server().balance(phone), 0);

        // Marking the latest order paid covers the WeChat order. The wallet's resume then reloads
        // the balance, shown with two decimals as "20.00", while the top-up screen stays open.
        server().markLatestOrderPaid(phone);
        w.pause().resume();
        waitUntil("new balance", () -> text(wallet, R.id.text_balance).equals("20.00"));
        assertTrue(!topUp.isFinishing());
    }
}
