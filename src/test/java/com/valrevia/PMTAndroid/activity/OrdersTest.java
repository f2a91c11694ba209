/*
 * Exercises the shop's order screens under Robolectric, building orders through the app's own
 * HttpUtil calls plus server marks for the paid and shipped states. The MyOrder tests open a tab
 * from the shop panel, wait for its rows, and tap row buttons made fresh by the list's adapter.
 * After each action they check the toast, dialog or started screen and the rows left. Other tests
 * cover the detail's copy and dial actions, a return with picked photos and their upload paths, a
 * review, an order with no data, and a failed query.
 */
package com.valrevia.PMTAndroid.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.Adapter.ListOrderAdapter;
import com.valrevia.PMTAndroid.Adapter.OrderAdapter;
import com.valrevia.PMTAndroid.TestSupport;
import com.valrevia.PMTAndroid.orderEntity.Orders;
import com.valrevia.PMTAndroid.orderEntity.Specs_info;
import com.valrevia.PMTAndroid.util.HttpUtil;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import okhttp3.FormBody;
import q.rorbin.badgeview.QBadgeView;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static com.valrevia.PMTAndroid.TestSupport.waitUntil;
import static com.valrevia.PMTAndroid.activity.ShopTest.follow;
import static com.valrevia.PMTAndroid.activity.ShopTest.openShop;
import static com.valrevia.PMTAndroid.activity.ShopTest.row;
import static com.valrevia.PMTAndroid.activity.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders from the shop's "我的商城" panel: tabs, row actions, detail, return with photos, review. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Set-up by the app's own calls: an order of one spec ("电池保护套 黑色", 29.9) to the user's first
     * address, left unpaid (state 1), paid (2, the stand-in marks the Alipay order paid) or shipped (3).
     */
    static int placeOrder(Activity a, String phone, int state) throws Exception {
        // Adds an address only when the query answers "[]", so repeated calls reuse it; the first
        // address in the answer is then always used.
        if (HttpUtil.okhttpGet(HttpUtil.QUERY_GOODS_ADDRESS, a).equals("[]")) ShopTest.addAddress(a, "李四", "岳麓区", true);
        int address = new JSONArray(HttpUtil.okhttpGet(HttpUtil.QUERY_GOODS_ADDRESS, a)).getJSONObject(0).getInt("id");
        // Orders one unit of specs 11 of goods 1 with pay type 3, no coupon and no points, which
        // the tests then see as 电池保护套 黑色 at 29.9.
        String reply = HttpUtil.okhttpPost(HttpUtil.SUBMIT_SHOP_ORDER, new FormBody.Builder().add("address_id", "" + address)
                .add("g_num", "1").add("specs_id", "11").add("g_id", "1").add("pay_type", "3").add("coupon_id", "0")
                .add("points_state", "0"), a);
        // The reply is parsed after dropping its first and last characters and every backslash. A
        // quoted, escaped reply such as "{\"data\":{...}}" thus becomes {"data":{...}} before data
        // is read.
        JSONObject data = new JSONObject(reply.substring(1, reply.length() - 1).replace("\\", "")).getJSONObject("data");
        // State 2 or more posts the payment, then has the server mark the user's latest order
        // paid, failing if none is found; state 3 also marks this order shipped by its obj_id.
        if (state >= 2) {
            HttpUtil.okhttpPost(HttpUtil.PAY_GOODS, new FormBody.Builder().add("order_id", data.getString("order_id"))
                    .add("obj_id", data.getString("obj_id")).add("pay_price", "29.9"), a);
            assertTrue(server().markLatestOrderPaid(phone) != null);
        }
        if (state >= 3) assertTrue(server().markOrderShipped(data.getString("obj_id")));
        // The obj_id is returned so a test can find this order's uploads under goodsOrder/<id>/.
        return data.getInt("obj_id");
    }

    /** The shop's "我的商城" panel entry with the id, opening MyOrder. */
    static ActivityController<MyOrder> openOrders(MyshopActivity shop, int entry) {
        // The panel must be opened by but_shop before an entry inside it can be clicked. The
        // returned controller lets tests send a new intent to the same MyOrder later.
        shop.findViewById(R.id.but_shop).performClick();
        shop.findViewById(entry).performClick();
        return follow(shop, MyOrder.class);
    }

    static ListView rows(MyOrder orders, int count) {
        ListView list = orders.findViewById(R.id.order_list_view);
        // Polls the adapter count, since rows come from a later answer; the same ListView stays in
        // place across tab changes, so callers keep using it.
        waitUntil(count + " order rows", () -> list.getAdapter().getCount() == count);
        return list;
    }

    /** Taps a button of an order row. */
    static void tap(ListView list, int position, int button, String label) {
        // The row is made fresh by the adapter with no recycled view, and its label is checked
        // before the click, so a row showing other buttons fails here.
        View row = list.getAdapter().getView(position, null, list);
        TextView b = row.findViewById(button);
        assertEquals(label, b.getText().toString());
        b.performClick();
    }

    @Test
    public void myOrdersListByStateAndAnswerEachAction() throws Exception {
        String phone = TestSupport.loggedInUser();
        MyshopActivity shop = openShop();
        placeOrder(shop, phone, 1);
        placeOrder(shop, phone, 2);
        placeOrder(shop, phone, 3);
        MyOrder orders = openOrders(shop, R.id.text_all).get();
        // Rows come newest first: the shipped order is on top and the unpaid one last.
        ListView list = rows(orders, 3);
        assertEquals("买家已发货", row(list, 0, R.id.text_order_state));
        assertEquals("买家已付款", row(list, 1, R.id.text_order_state));
        assertEquals("买家待付款", row(list, 2, R.id.text_order_state));
        assertEquals("电池保护套", row(list, 2, R.id.text_goods_name));
        assertEquals("黑色", row(list, 2, R.id.text_good_name));
        assertEquals("29.9", row(list, 2, R.id.text_goods_price));

        // On the unpaid tab, pay only shows a toast within the click, while cancelling waits for
        // the server and then empties the tab.
        orders.findViewById(R.id.order02).performClick();
        rows(orders, 1);
        tap(list, 0, R.id.text3, "立即支付");
        assertEquals("立即支付", TestSupport.toast());
        tap(list, 0, R.id.text2, "取消订单");
        TestSupport.waitForToast("订单已取消");
        waitUntil("empty view", () -> orders.findViewById(R.id.linear_null).getVisibility() == View.VISIBLE);

        // On the paid tab, refund asks for confirmation in a dialog first; the button's label has
        // a space on each side.
        orders.findViewById(R.id.order03).performClick();
        rows(orders, 1);
        tap(list, 0, R.id.text3, " 退款 ");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要退款吗？", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ask.findViewById(R.id.dialog_positive).performClick();
        TestSupport.waitForToast("退款成功，款项将原路退回");
        waitUntil("empty view", () -> orders.findViewById(R.id.linear_null).getVisibility() == View.VISIBLE);

        // On the shipped tab, delivery can be put off once and a second request is refused;
        // confirming receipt then empties the tab.
        orders.findViewById(R.id.order04).performClick();
        rows(orders, 1);
        tap(list, 0, R.id.text2, "延期收货");
        TestSupport.waitForToast("已延长收货时间3天");
        tap(list, 0, R.id.text2, "延期收货");
        TestSupport.waitForToast("每个订单只能延期一次");
        tap(list, 0, R.id.text3, "确认收货");
        TestSupport.waitForToast("确认收货成功");
        waitUntil("empty view", () -> orders.findViewById(R.id.linear_null).getVisibility() == View.VISIBLE);

        // The received order now shows as 交易成功 on order05 and the refunded one on order06; the all
        // tab keeps all three, with the cancelled one last.
        orders.findViewById(R.id.order05).performClick();
        rows(orders, 1);
        assertEquals("交易成功", row(list, 0, R.id.text_order_state));
        orders.findViewById(R.id.order06).performClick();
        rows(orders, 1);
        assertEquals("退款", row(list, 0, R.id.text_order_state));
        tap(list, 0, R.id.text3, "查看详情");
        assertEquals("暂无详情", TestSupport.toast());
        orders.findViewById(R.id.order01).performClick();
        rows(orders, 3);
        assertEquals("买家已取消", row(list, 2, R.id.text_order_state));

        // back on the shop panel, no badge is left on orders to pay or to send
        shop.findViewById(R.id.but_shop).performClick();
        waitUntil("no badge of orders to pay", () -> QBadgeView.findBadge(shop.findViewById(R.id.layout_pay)).getBadgeNumber() == 0);
        assertEquals(0, QBadgeView.findBadge(shop.findViewById(R.id.layout_send_goods)).getBadgeNumber());
    }

    @Test
    public void orderDetailShowsTheOrderCopiesItsNumberAndDialsService() throws Exception {
        String phone = TestSupport.loggedInUser();
        MyshopActivity shop = openShop();
        // A paid order is listed under the linear_send_goods entry, and its row is clicked only
        // once the thumbnail has loaded.
        placeOrder(shop, phone, 2);
        MyOrder orders = openOrders(shop, R.id.linear_send_goods).get();
        ListView list = rows(orders, 1);
        waitUntil("thumbnail", () -> ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.img_goods)).getDrawable() != null);
        list.performItemClick(null, 0, 0);
        OrderDetail detail = follow(orders, OrderDetail.class).get();
        assertEquals("订单详情", text(detail, R.id.topback_text));
        assertEquals("李四", text(detail, R.id.text_name));
        assertEquals("13912345678", text(detail, R.id.text_phone));
        assertEquals("湖南省长沙市岳麓区李四家", text(detail, R.id.text_address));
        assertEquals("电池保护套", text(detail, R.id.text_good_name));
        assertEquals("黑色", text(detail, R.id.text_taocan_name));
        assertEquals("29.9", text(detail, R.id.text_unit_price));
        assertEquals("x1", text(detail, R.id.text_count));
        assertEquals("￥29.9", text(detail, R.id.text_all_price));
        assertEquals("29.9", text(detail, R.id.text_price));
        // 19 characters is the length of a yyyy-MM-dd HH:mm:ss time.
        assertEquals(19, text(detail, R.id.text_pay_time).length());
        String number = text(detail, R.id.text_order);
        assertTrue(number.startsWith("G"));

        // Copying puts the exact order number on the clipboard. The service phone opens a confirm
        // dialog, and its positive button starts a dial intent with a tel: URI instead of placing
        // a call.
        detail.findViewById(R.id.text_copy).performClick();
        assertEquals("订单编号复制成功", TestSupport.toast());
        assertEquals(number, ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        detail.findViewById(R.id.customer_phone).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("0731-88000009", ((TextView) call.findViewById(R.id.dialog_message)).getText().toString());
        call.findViewById(R.id.dialog_positive).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0731-88000009", dial.getDataString());
    }

    /** Two pictures in the phone's Pictures folder, where the image picker looks. */
    static void pictures() throws Exception {
        // mkdirs is needed because the folder may not exist in the test's storage; each of the two
        // files is a blank 40x30 PNG, as pickPhotos expects.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : new String[]{"box.png", "label.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Picks the pictures at the positions in the image picker that the return request opens. */
    static void pickPhotos(ReturnGoods ret, int... positions) {
        // The return screen asks the picker for at most 5 images. The picker is built from that
        // intent, with its list and commit button found by tag. Its result is handed back to the
        // return screen, which must then show one thumbnail per picked position.
        ret.findViewById(R.id.add_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ret).getNextStartedActivityForResult();
        assertEquals(5, pick.intent.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick.intent).setup().get();
        ListView images = picker.getWindow().getDecorView().findViewWithTag("mis_list");
        assertEquals(2, images.getAdapter().getCount());
        for (int p : positions) images.performItemClick(null, p, p);
        picker.getWindow().getDecorView().findViewWithTag("mis_commit").performClick();
        shadowOf(ret).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(positions.length, ((LinearLayout) ret.findViewById(R.id.linear_image)).getChildCount());
    }

    @Test
    public void returnRequestSendsReasonAndPhotos() throws Exception {
        String phone = TestSupport.loggedInUser();
        pictures();
        MyshopActivity shop = openShop();
        // Both orders are shipped; the later one, id, is row 0 of the take-over tab.
        int other = placeOrder(shop, phone, 3);
        int id = placeOrder(shop, phone, 3);
        ActivityController<MyOrder> c = openOrders(shop, R.id.linear_take_over);
        ListView list = rows(c.get(), 2);
        tap(list, 0, R.id.text1, "协商退货");
        ReturnGoods ret = follow(c.get(), ReturnGoods.class).get();
        assertEquals("退货申请", text(ret, R.id.topback_text));
        pickPhotos(ret, 0, 1);

        // Submitting checks the goods state first and the reason second, each refusal shown within
        // the click. With both set and a note typed, the request and then the upload report
        // success.
        ret.findViewById(R.id.button_submit).performClick();
        assertEquals("请选择货物状态", TestSupport.toast());
        ((RadioButton) ret.findViewById(R.id.radio_buton01)).setChecked(true);
        ret.findViewById(R.id.button_submit).performClick();
        assertEquals("请选择退货原因", TestSupport.toast());
        ((RadioButton) ret.findViewById(R.id.radio_buton2)).setChecked(true);
        TestSupport.type(ret, R.id.edit_info, "颜色不对");
        ret.findViewById(R.id.button_submit).performClick();
        TestSupport.waitForToast("退货申请已提交，请等待审核");
        TestSupport.waitForToast("图片上传成功");
        // Two photos picked for this order give a second image, image_2.jpeg, under its id.
        assertTrue(server().uploadedMedia().contains("goodsOrder/" + id + "/image_2.jpeg"));
        assertTrue(ret.isFinishing());
        // The finished screen starts MyOrder with state 1. Passing that intent to the existing
        // controller updates the same screen, so list still refers to its rows, now one.
        Intent back = shadowOf(ret).getNextStartedActivity();
        assertEquals(1, back.getIntExtra("state", 0));
        c.newIntent(back);
        rows(c.get(), 1);

        // a request for the other order uploads only the photo picked on its own screen
        tap(list, 0, R.id.text1, "协商退货");
        ReturnGoods again = follow(c.get(), ReturnGoods.class).get();
        pickPhotos(again, 0);
        ((RadioButton) again.findViewById(R.id.radio_buton02)).setChecked(true);
        ((RadioButton) again.findViewById(R.id.radio_buton1)).setChecked(true);
        // Clears the toasts recorded so far, so the earlier upload toast cannot satisfy the wait
        // below.
        ShadowToast.reset();
        again.findViewById(R.id.button_submit).performClick();
        TestSupport.waitForToast("图片上传成功");
        // One photo picked here yields image_1.jpeg for the other order and no image_2.jpeg, so
        // photos from the first screen are not sent again.
        assertTrue(server().uploadedMedia().contains("goodsOrder/" + other + "/image_1.jpeg"));
        assertFalse(server().uploadedMedia().contains("goodsOrder/" + other + "/image_2.jpeg"));
        // The test ends only after TestSupport.looping reports no ReturnGoods threads left.
        waitUntil("upload threads end", () -> !TestSupport.looping(ReturnGoods.class));
    }

    @Test
    public void reviewOfAReceivedOrder() throws Exception {
        String phone = TestSupport.loggedInUser();
        MyshopActivity shop = openShop();
        placeOrder(shop, phone, 3);
        placeOrder(shop, phone, 3);
        ActivityController<MyOrder> c = openOrders(shop, R.id.linear_take_over);
        ListView list = rows(c.get(), 2);
        // Receiving the top order leaves one row on the take-over tab, and the received tab then
        // holds the order just received.
        tap(list, 0, R.id.text3, "确认收货");
        TestSupport.waitForToast("确认收货成功");
        rows(c.get(), 1);
        c.get().findViewById(R.id.order05).performClick();
        rows(c.get(), 1);
        waitUntil("thumbnail", () -> ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.img_goods)).getDrawable() != null);
        tap(list, 0, R.id.text3, "去评价");
        AppraiseShop review = follow(c.get(), AppraiseShop.class).get();
        assertEquals("电池保护套", text(review, R.id.appraise_name));
        // Sending with no text is refused within the click; after typing, success arrives later
        // and the screen closes.
        review.findViewById(R.id.button_send).performClick();
        assertEquals("请先评价商品", TestSupport.toast());
        TestSupport.type(review, R.id.edit_appraise, "很好用");
        review.findViewById(R.id.button_send).performClick();
        TestSupport.waitForToast("评价成功");
        waitUntil("review closes", review::isFinishing);
        // The review returns with state 4, and after the new intent order05's text colour becomes
        // 0xff323232.
        Intent back = shadowOf(review).getNextStartedActivity();
        assertEquals(4, back.getIntExtra("state", 0));
        c.newIntent(back);
        assertEquals(0xff323232, ((TextView) c.get().findViewById(R.id.order05)).getCurrentTextColor());
        // the screen comes back on the orders to take over, without the one just reviewed
        waitUntil("the order to take over alone", () -> list.getAdapter().getCount() == 1
                && row(list, 0, R.id.text_order_state).equals("买家已发货"));
        c.get().findViewById(R.id.order01).performClick();
        // The all tab lists both orders with the reviewed one on top as 交易成功, and its text3 button
        // is no longer visible.
        rows(c.get(), 2);
        assertEquals("交易成功", row(list, 0, R.id.text_order_state));
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.text3).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOrderWithoutSpecsOrPictureShowsNoOtherOrdersData() {
        // shown has specs and a bitmap, bare has neither.
        Orders shown = new Orders();
        shown.setSpecs_info(new Specs_info());
        shown.getSpecs_info().setG_name("电池保护套");
        shown.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Orders bare = new Orders();
        Context app = RuntimeEnvironment.getApplication();
        ListView list = new ListView(app);
        for (BaseAdapter a : new BaseAdapter[]{new ListOrderAdapter(Arrays.asList(shown, bare), R.layout.order_list_view,
                LayoutInflater.from(app)), new OrderAdapter(app, R.layout.order_list_view, Arrays.asList(shown, bare))}) {
            // Row 1 reuses the view just made for row 0, so the bare order's row must clear the
            // name and picture left by the shown order; both adapters are held to this.
            View row = a.getView(1, a.getView(0, null, list), list);
            assertEquals("", ((TextView) row.findViewById(R.id.text_goods_name)).getText().toString());
            assertNull(((ImageView) row.findViewById(R.id.img_goods)).getDrawable());
        }
        // With no phone in the order, the detail refuses to dial with a toast, and the review
        // screen must set up with the bare order without throwing.
        OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, new Intent().putExtra("orders", bare)).setup().get();
        detail.findViewById(R.id.customer_phone).performClick();
        assertEquals("暂无客服电话", TestSupport.toast());
        Robolectric.buildActivity(AppraiseShop.class, new Intent().putExtra("orders", bare)).setup();
    }

    @Test
    public void aFailedOrderQueryEndsItsThread() {
        TestSupport.loggedInUser();
        // With the network off, MyOrder opened with number 1 shows 响应失败, and its query thread must
        // still end afterwards.
        TestSupport.offline(() -> {
            Robolectric.buildActivity(MyOrder.class, new Intent().putExtra("number", 1)).setup();
            TestSupport.waitForToast("响应失败");
        });
        waitUntil("order query thread ends", () -> !TestSupport.looping(MyOrder.class));
    }
}
