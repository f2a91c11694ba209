/*
 * Tests the shop reached from MainActivity's entry: categories, goods list and search, the details
 * page with its picture carousel and spec popup, order confirmation with quantity, address and
 * coupon, and payment by Alipay, WeChat or balance. The static helpers chain: openShop waits for
 * the goods rows, openGoods taps a row by name, specPopup reopens the spec popup until the specs
 * have loaded and taps one, and buy joins them with a quantity to reach the Order_sure controller.
 * follow checks the class of each started activity before building it, so wrong navigation fails
 * at that step. Addresses, balance and pay password are set up through the app's own call or the
 * server.
 */
package com.valrevia.PMTAndroid.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;
import com.valrevia.PMTAndroid.entity.GoodsSpecs;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import okhttp3.FormBody;
import q.rorbin.badgeview.QBadgeView;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static com.valrevia.PMTAndroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop from MainActivity's "商城" entry, on the goods seeded in the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Takes the intent the shadow recorded as started next, asserts its target class, and runs
     * setup on a new activity built from it. If nothing was started, the intent is null and the
     * call fails.
     */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** MainActivity's "商城" entry; waits until the goods of the preselected category are listed. */
    static MyshopActivity openShop() {
        MainActivity main = TestSupport.startMain();
        TestSupport.clickEntry(main, "商城");
        MyshopActivity shop = follow(main, MyshopActivity.class).get();
        ListView list = shop.findViewById(R.id.shopListView);
        waitUntil("goods rows", () -> list.getAdapter().getCount() > 0);
        return shop;
    }

    static String row(ListView list, int position, int id) {
        // Passing a null convertView makes the adapter build a fresh row, so the text can be read
        // without the ListView having laid out that row.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }


    /** The app's own call that adds a delivery address for the logged-in user (set-up). */
    static void addAddress(Activity a, String name, String area, boolean isDefault) {
        // The receiver phone is fixed, so the confirmation shows "name  13912345678"; isdefault is
        // "1" for the default address and "2" otherwise. The address reads "<name>家", so 李四 in 岳麓区
        // gives "湖南省长沙市岳麓区李四家".
        FormBody.Builder form = new FormBody.Builder().add("receiver_name", name).add("receiver_phone", "13912345678")
                .add("province", "湖南省").add("city", "长沙市").add("area", area).add("street", "")
                .add("address", name + "家").add("isdefault", isDefault ? "1" : "2");
        // The post runs on the calling thread, and the set-up only counts as done if the reply
        // contains "success".
        assertTrue(HttpUtil.okhttpPost(HttpUtil.ADD_GOODS_ADDRESS, form, a).contains("success"));
    }

    /** Taps the shop row of the goods, opening its details; waits for its specs. */
    static Shop_details openGoods(MyshopActivity shop, String name) {
        ListView list = shop.findViewById(R.id.shopListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row whose title matches is clicked, with position and id both set to i. If no
            // row matches, no activity starts and follow fails.
            if (row(list, i, R.id.tablelay_text01).equals(name)) list.performItemClick(null, i, i);
        }
        return follow(shop, Shop_details.class).get();
    }

    /** Opens the spec popup of the details page (waiting for the specs) and taps the named spec. */
    static View specPopup(Shop_details details, String spec) {
        // Polls for up to 10 s. Each round idles 100 ms, taps the bottom button and takes the
        // latest popup. A popup whose spec list is still empty is dismissed before the next tap,
        // so the retry shows one built with the loaded specs.
        View popup = null;
        long end = System.currentTimeMillis() + 10_000;
        while (popup == null || ((LinearLayout) popup.findViewById(R.id.linear_guige)).getChildCount() == 0) {
            if (popup != null) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            assertTrue("specs", System.currentTimeMillis() < end);
            TestSupport.idleFor(100);
            details.findViewById(R.id.button_bottom).performClick();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        }
        LinearLayout specs = popup.findViewById(R.id.linear_guige);
        // A null spec only opens the popup; otherwise the spec button whose label matches is
        // tapped.
        for (int i = 0; spec != null && i < specs.getChildCount(); i++) {
            View b = specs.getChildAt(i);
            if (((TextView) b.findViewById(R.id.text_taocan)).getText().toString().equals(spec)) b.performClick();
        }
        return popup;
    }

    /** From the shop to order confirmation: the goods, its spec and the quantity. */
    static ActivityController<Order_sure> buy(MyshopActivity shop, String goods, String spec, int amount) {
        Shop_details details = openGoods(shop, goods);
        View popup = specPopup(details, spec);
        ((EditText) popup.findViewById(R.id.edit_num)).setText("" + amount);
        popup.findViewById(R.id.button_submit).performClick();
        return follow(details, Order_sure.class);
    }

    @Test
    public void shopHomeListsCategoriesGoodsSearchAndOrderBadges() {
        TestSupport.loggedInUser();
        MyshopActivity shop = openShop();
        LinearLayout tabs = shop.findViewById(R.id.linear_fenlei);
        // The seeded goods give two category tabs. The preselected first one lists two goods,
        // priced as a range over their specs.
        assertEquals(2, tabs.getChildCount());
        assertEquals("电池配件", ((TextView) tabs.getChildAt(0).findViewById(R.id.button_type)).getText().toString());
        ListView list = shop.findViewById(R.id.shopListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("电池保护套", row(list, 0, R.id.tablelay_text01));
        assertEquals("已售3件", row(list, 0, R.id.tablelay_text02));
        assertEquals("￥29.90-32.00", row(list, 0, R.id.tablelay_text03));

        tabs.getChildAt(1).findViewById(R.id.button_type).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("骑行头盔", row(list, 0, R.id.tablelay_text01));

        // Typing a search term narrows the tabs to one and the list to the matching cable; the
        // list changes without a wait.
        TestSupport.type(shop, R.id.edt_search, "充电");
        assertEquals(1, tabs.getChildCount());
        assertEquals("防水充电线", row(list, 0, R.id.tablelay_text01));

        // The my-shop button switches the same activity to the "我的商城" view with its order row.
        shop.findViewById(R.id.but_shop).performClick();
        assertEquals("我的商城", text(shop, R.id.topback_text));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.linear_order).getVisibility());
        waitUntil("goods thread ends", () -> !TestSupport.looping(MyshopActivity.class));
    }

    @Test
    public void goodsDetailsShowPicturesAndSpecsAndLeadToConfirmation() {
        TestSupport.loggedInUser();
        Shop_details details = openGoods(openShop(), "电池保护套");
        assertEquals("电池保护套", text(details, R.id.shop_Name));
        assertEquals("￥29.90-32.00", text(details, R.id.shop_money));
        assertEquals("卖家包邮", text(details, R.id.baoyou));
        assertEquals("库存:55", text(details, R.id.text_total_num));
        assertEquals("总销量:3", text(details, R.id.text_saleNum));
        assertEquals("店铺:跑满天自营店", text(details, R.id.t01));
        ViewPager pager = details.findViewById(R.id.viewPager);
        // Two dots match the two carousel pictures.
        assertEquals(2, ((LinearLayout) details.findViewById(R.id.point_group)).getChildCount());
        waitUntil("carousel pictures", () -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        waitUntil("detail picture", () -> ((LinearLayout) details.findViewById(R.id.linear_imag)).getChildCount() == 1);
        int first = pager.getCurrentItem();
        // Idling the main looper for 3 s moves the carousel one page forward and selects the
        // second dot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(first + 1, pager.getCurrentItem());
        assertTrue(((LinearLayout) details.findViewById(R.id.point_group)).getChildAt(1).isSelected());

        View popup = specPopup(details, null);
        assertEquals(2, ((LinearLayout) popup.findViewById(R.id.linear_guige)).getChildCount());
        popup.findViewById(R.id.button_submit).performClick();
        // Submitting before a spec is picked is refused with the "请选择规格" toast.
        assertEquals("请选择规格", TestSupport.toast());
        specPopup(details, "橙色");
        // The assertions read the first popup's view after specPopup opens it again, so reopening
        // shows the same content view. Orange costs 32.0 and has 5 in stock.
        assertEquals("￥32.0", ((TextView) popup.findViewById(R.id.goods_price)).getText().toString());
        assertEquals("库存:5", ((TextView) popup.findViewById(R.id.goods_num)).getText().toString());
        assertEquals("已选  橙色", text(details, R.id.checked_name));
        EditText num = popup.findViewById(R.id.edit_num);
        num.setText("5");
        popup.findViewById(R.id.button_add).performClick();
        // At 5, the stock of orange, adding one more is refused; subtracting then gives 4.
        assertEquals("库存不足", TestSupport.toast());
        popup.findViewById(R.id.button_subtract).performClick();
        assertEquals("4", num.getText().toString());
        popup.findViewById(R.id.button_submit).performClick();

        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(Order_sure.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("amount", 0));
        assertEquals("橙色", ((GoodsSpecs) next.getSerializableExtra("goodsInfo")).getName());
        assertNotNull(next.getByteArrayExtra("bitmap"));
        Order_sure sure = Robolectric.buildActivity(Order_sure.class, next).setup().get();
        waitUntil("no address yet", () -> text(sure, R.id.t_name).equals("请选择地址"));
        // 4 × 32.0 = 128.0. One more tap on add reaches x5, and the tap after that hits the stock
        // of 5.
        assertEquals("￥128.0", text(sure, R.id.goods_money));
        sure.findViewById(R.id.bt_add).performClick();
        assertEquals("x5", text(sure, R.id.taocan_num));
        sure.findViewById(R.id.bt_add).performClick();
        assertEquals("库存不足", TestSupport.toast());
        TestSupport.clickGuarded(sure.findViewById(R.id.text_submit));
        // The user has no address yet, so submitting stops at the address toast.
        TestSupport.waitForToast("请选择收货地址");
    }

    @Test
    public void orderConfirmationTakesAddressAndCouponAndStaysUnpaid() {
        String phone = TestSupport.loggedInUser();
        MyshopActivity shop = openShop();
        addAddress(shop, "李四", "岳麓区", true);
        addAddress(shop, "王五", "芙蓉区", false);
        // The shop is open as the current user, so the two addresses are added for that user
        // before buying; 李四 is the default one.
        ActivityController<Order_sure> c = buy(shop, "电池保护套", "黑色", 2);
        Order_sure sure = c.get();
        waitUntil("default address", () -> text(sure, R.id.t_name).equals("李四  13912345678"));
        assertEquals("湖南省长沙市岳麓区李四家", text(sure, R.id.t_address));
        assertEquals("x2", text(sure, R.id.taocan_num));
        // 2 × 29.9 = 59.8 for black. Subtracting gives 29.9, and adding back gives an end price of
        // 59.8 before any coupon.
        assertEquals("￥59.8", text(sure, R.id.goods_money));
        sure.findViewById(R.id.bt_subtract).performClick();
        assertEquals("￥29.9", text(sure, R.id.goods_money));
        sure.findViewById(R.id.bt_add).performClick();
        assertEquals("59.8", text(sure, R.id.end_money));

        sure.findViewById(R.id.row_address).performClick();
        Address_list list = follow(sure, Address_list.class).get();
        TableLayout rows = list.findViewById(R.id.table_address);
        waitUntil("address rows", () -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        // The address list's result is delivered as a new intent to the same Order_sure, so the
        // existing screen shows 王五.
        c.newIntent(shadowOf(list).getNextStartedActivity());
        assertEquals("王五  13912345678", text(sure, R.id.t_name));

        sure.findViewById(R.id.t_use_coupon).performClick();
        Mycoupon coupons = follow(sure, Mycoupon.class).get();
        LinearLayout store = coupons.findViewById(R.id.linear_store_coupon);
        waitUntil("shop coupon", () -> store.getChildCount() == 1);
        store.getChildAt(0).performClick();
        c.newIntent(shadowOf(coupons).getNextStartedActivity());
        assertEquals("商城满减券", text(sure, R.id.t_use_coupon));
        // With the shop coupon applied the end price drops from 59.8 to 54.8.
        assertEquals("54.8", text(sure, R.id.end_money));

        ((RadioButton) sure.findViewById(R.id.radio_button03)).setChecked(true);
        TestSupport.clickGuarded(sure.findViewById(R.id.text_submit));
        TestSupport.waitForToast("您取消了支付");
        ((RadioButton) sure.findViewById(R.id.radio_buton02)).setChecked(true);
        final String alipayOrder = server().lastPayOrder(phone);
        TestSupport.clickGuarded(sure.findViewById(R.id.text_submit));
        // After the WeChat tap, WXEntryActivity holds this Order_sure as the activity waiting for
        // authorization; the code is mapped and delivered only then.
        waitUntil("WeChat authorization asked", () -> WXEntryActivity.activity == sure);
        server().mapWxCode("code-" + phone, "openid-" + phone);
        TestSupport.deliverWxAuth("code-" + phone);
        waitUntil("WeChat prepay order", () -> !alipayOrder.equals(server().lastPayOrder(phone)));
        TestSupport.idleFor(300);
        assertFalse(sure.isFinishing());

        shop.findViewById(R.id.but_shop).performClick();
        waitUntil("badge of orders to pay", () -> QBadgeView.findBadge(shop.findViewById(R.id.layout_pay)) != null);
        // After the Alipay and WeChat attempts, both left unpaid, the my-shop view shows a badge
        // of 2 orders to pay.
        assertEquals(2, QBadgeView.findBadge(shop.findViewById(R.id.layout_pay)).getBadgeNumber());
    }

    @Test
    public void balancePaymentTakesThePayPasswordAndOpensMyOrders() {
        String phone = TestSupport.loggedInUser();
        server().setBalance(phone, 50);
        server().setPayPassword(phone, "654321");
        MyshopActivity shop = openShop();
        addAddress(shop, "李四", "岳麓区", true);
        Order_sure sure = buy(shop, "防水充电线", "1米", 2).get();
        waitUntil("default address", () -> text(sure, R.id.t_name).equals("李四  13912345678"));
        // Balance is the payment option already checked, so submitting goes straight to the
        // password sheet.
        assertTrue(((RadioButton) sure.findViewById(R.id.radio_buton01)).isChecked());
        TestSupport.clickGuarded(sure.findViewById(R.id.text_submit));
        waitUntil("password sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Two 1 m cables cost 38.0, so a balance of 50 leaves 12.0.
        assertEquals("支付：¥ 38.0", ((TextView) sheet.findViewById(R.id.tv_content)).getText().toString());
        ((EditText) sheet.findViewById(R.id.pay_pwd_view)).setText("654321");
        TestSupport.waitForToast("支付成功");
        assertEquals(12.0, server().balance(phone), 0);
        assertTrue(sure.isFinishing());
        waitUntil("payment thread ends", () -> !TestSupport.looping(Order_sure.class));
        // The paid order is listed in MyOrder, which the finishing confirmation screen opens.
        MyOrder orders = follow(sure, MyOrder.class).get();
        ListView list = orders.findViewById(R.id.order_list_view);
        waitUntil("paid order", () -> list.getAdapter().getCount() == 1);
        assertEquals("买家已付款", row(list, 0, R.id.text_order_state));
        assertEquals("x2", row(list, 0, R.id.text_goods_num));
    }

    @Test
    public void aQuantityLongerThanAnIntIsCutToTheStock() {
        TestSupport.loggedInUser();
        Shop_details details = openGoods(openShop(), "电池保护套");
        View popup = specPopup(details, "橙色");
        ((EditText) popup.findViewById(R.id.edit_num)).setText("123456789012");
        popup.findViewById(R.id.button_submit).performClick();
        assertEquals("库存不足", TestSupport.toast());
        ((EditText) popup.findViewById(R.id.edit_num)).setText("2");
        popup.findViewById(R.id.button_submit).performClick();
        Order_sure sure = follow(details, Order_sure.class).get();
        // On the confirmation screen the same long quantity is cut to the stock of 5.
        TestSupport.type(sure, R.id.edit_num, "123456789012");
        assertEquals("x5", text(sure, R.id.taocan_num));
    }

    @Test
    public void loadingOverlayStaysUntilTheGoodsAreListedEvenWhenACoverCannotBeSaved() {
        TestSupport.loggedInUser();
        // the helmet's cover cannot be written (its file name is taken by a folder)
        assertTrue(new File(Environment.getExternalStorageDirectory(), "pmt/2/骑行头盔/cover_path/cover.png").mkdirs());
        MainActivity main = TestSupport.startMain();
        TestSupport.clickEntry(main, "商城");
        MyshopActivity shop;
        Dialog loading;
        // Holding the server's lock keeps its replies waiting, so the loading dialog is seen while
        // the goods are still loading.
        synchronized (server()) { // a slow server: the goods are still on their way
            shop = follow(main, MyshopActivity.class).get();
            loading = ShadowDialog.getLatestDialog();
            // Back must not close the loading dialog while the goods load.
            loading.onBackPressed();
            assertTrue(loading.isShowing());
        }
        ListView list = shop.findViewById(R.id.shopListView);
        waitUntil("goods rows", () -> list.getAdapter().getCount() == 2);
        // Once both goods are listed the dialog is closed, even though one cover failed to save.
        assertFalse(loading.isShowing());
    }
}
