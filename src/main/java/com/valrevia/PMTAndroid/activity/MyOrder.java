/*
 * Shows the user's shop orders, filtered by six status tabs. A tab tap, or the launch extra
 * "number", does three things: it slides the underline to that tab, recolours it, and calls
 * network with a state code 0–5 (tap handlers also empty oList first). A worker thread fetches the
 * reply and posts it to handler on the main thread. There each array element becomes an Orders
 * object in oList, one image thread is started per cover path, and the adapter is refreshed. The
 * handler also takes the public codes DELAY_GOODS, CANCEL_ORDER, RETURN_MONEY and SURE_GET_GOOD
 * with a JSON reply string in msg.obj, and the CallDialog callbacks show or hide the loading
 * dialog through the same handler.
 */
package com.valrevia.PMTAndroid.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.Adapter.ListOrderAdapter;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.orderEntity.Address_info;
import com.valrevia.PMTAndroid.orderEntity.Coupon_info;
import com.valrevia.PMTAndroid.orderEntity.Orders;
import com.valrevia.PMTAndroid.orderEntity.Specs_info;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallDialog so the loading dialog can be toggled from outside; both callbacks only
 * post messages, so the real show and dismiss always happen inside handleMessage on the main
 * thread.
 */
public class MyOrder extends AppCompatActivity implements View.OnClickListener, CallDialog {
    //延迟收货
    public static final int DELAY_GOODS = 3;
    //取消订单
    public static final int CANCEL_ORDER = 4;
    //退款
    public static final int RETURN_MONEY = 5;
    //确认收货
    public static final int SURE_GET_GOOD = 6;
    //获取订单的信息
    private final int QUERY_ORDER = 1;
    //加载图片
    private final int LOAD_IMG = 2;
    //顶部控件
    private ImageView img_back;
    private TextView toptext_back;
    /**
     * Assigned in onCreate, so it refers to the most recently created instance; the DELAY_GOODS
     * branch uses it as the Context for its toast.
     */
    public static MyOrder myOrder;
    /**
     * 订单分类
     */
    //全部
    private TextView order01;
    //待付款
    private TextView order02;
    //待发货
    private TextView order03;
    //待收货
    private TextView order04;
    //待评价
    private TextView order05;
    //已完成
    private TextView order06;
    /**
     * Its X position and layout width are animated to match whichever tab was selected last.
     */
    private View line; //标记的下划线

    //订单集合
    private static List oList;
    /**
     * oList is handed to this adapter, and both are static and rebuilt in initview. The handler
     * appends to oList and then calls notifyDataSetChanged, which is how rows appear.
     */
    private static ListOrderAdapter orderAdapter;
    private ListView order_list_view;//订单列表
    /**
     * Made visible, with the list hidden, whenever a reply is not a JSON array of objects.
     */
    private LinearLayout linear_null;//null布局.带有一个图片

    //加载动画
    private static final int sdialog = 8;
    /**
     * Message codes 8 and 9 are kept apart from 1–6 so one handler switch can route dialog
     * requests alongside network replies.
     */
    private static final int hdialog = 9;
    /**
     * Created lazily once in ssDialog and reused by later show and hide requests; onDestroy drops
     * the reference.
     */
    private static LoadingDialog mLoadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        // Set before the layout and the first request, so the static reference exists by the time
        // any reply can arrive.
        myOrder = this;
        setContentView(R.layout.myorder);
        // initview ends by calling acceptIntent, which may start the first order request.
        initview();
    }
    //实例化控件
    private void initview() {
        //沉浸式体验
        MenuStyle.setBar(this);

        order_list_view = (ListView) findViewById(R.id.order_list_view);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        //标题文本信息
        toptext_back = (TextView) findViewById(R.id.topback_text);
        toptext_back.setText("我的订单");
        //订单分类
        order01 = (TextView) findViewById(R.id.order01);
        order01.setOnClickListener(this);
        order02 = (TextView) findViewById(R.id.order02);
        order02.setOnClickListener(this);
        order03 = (TextView) findViewById(R.id.order03);
        order03.setOnClickListener(this);
        order04 = (TextView) findViewById(R.id.order04);
        order04.setOnClickListener(this);
        order05 = (TextView) findViewById(R.id.order05);
        order05.setOnClickListener(this);
        order06 = (TextView) findViewById(R.id.order06);
        order06.setOnClickListener(this);
        line = findViewById(R.id.line);
        linear_null = (LinearLayout) findViewById(R.id.linear_null);

        // A fresh list per created instance; because the field is static, a newer instance
        // replaces the list an older one was using.
        oList = new ArrayList<Orders>();
        orderAdapter = new ListOrderAdapter(oList, R.layout.order_list_view, LayoutInflater.from(this));
        order_list_view.setAdapter(orderAdapter); //适配器

        // Opens OrderDetail for the tapped row, passing the order itself and, when already loaded,
        // its thumbnail.
        order_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击事件
                Orders ord = (Orders) orderAdapter.getItem(position);
                Intent intent = new Intent(MyOrder.this, OrderDetail.class);
                //缩略图
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The thumbnail is attached only if its image thread has already finished;
                // otherwise OrderDetail gets no "bitmap" extra at all.
                if (ord.getBitmap() != null) {
                    // Compressed at JPEG quality 100 so it can travel as a byte array under the
                    // key "bitmap".
                    ord.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] bitmapByte = baos.toByteArray();
                    intent.putExtra("bitmap", bitmapByte);
                }
                //订单信息
                Bundle bundle = new Bundle();
                // Passed through putSerializable, so the order goes into the Intent extras as
                // serialized data rather than as this same object.
                bundle.putSerializable("orders", ord);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Called last because network results touch order_list_view, linear_null, oList and
        // orderAdapter, all of which must already be set.
        acceptIntent();
    }
    //按钮的监听事件的添加
    @Override
    public void onClick(View v) {
        // Each tab case runs the same steps. It starts the underline animation, resets all six
        // colours, highlights the chosen tab, clears oList, and requests the tab index minus one;
        // for example, order04 requests g_state 3. The clear matters because the handler only
        // appends, so without it the new tab's orders would follow the previous tab's.
        switch (v.getId()) {
            case R.id.img_back:
                finish(); //结束这个界面，返回
                break;
            // State 0 makes network send the request without a g_state parameter, which is how the
            // "all" tab asks for every order.
            case R.id.order01:
                //全部
                tabSelectedIndicatorAnimation(order01).start();
                textColor();
                order01.setTextColor(0xff4797db);
                oList.clear();
                network(0);
                break;
            case R.id.order02:
                //待付款
                tabSelectedIndicatorAnimation(order02).start();
                textColor();
                order02.setTextColor(0xff4797db);
                oList.clear();
                network(1);
                break;
            case R.id.order03:
                //待发货
                tabSelectedIndicatorAnimation(order03).start();
                textColor();
                order03.setTextColor(0xff4797db);
                oList.clear();
                network(2);
                break;
            case R.id.order04:
                //待收货
                tabSelectedIndicatorAnimation(order04).start();
                textColor();
                order04.setTextColor(0xff4797db);
                oList.clear();
                network(3);
                break;
            case R.id.order05:
                //待评价
                tabSelectedIndicatorAnimation(order05).start();
                textColor();
                order05.setTextColor(0xff4797db);
                oList.clear();
                network(4);
                break;
            case R.id.order06:
                //已完成
                tabSelectedIndicatorAnimation(order06).start();
                textColor();
                order06.setTextColor(0xff4797db);
                oList.clear();
                network(5);
                break;
        }

    }
    private static int state;

    //动画效果
    @SuppressLint("ObjectAnimatorBinding")
    private AnimatorSet tabSelectedIndicatorAnimation(TextView tv) {
        // Animate the translation of the indicator to the new position
        ObjectAnimator animator = ObjectAnimator.ofFloat(line, "X", line.getX(), tv.getX());
        // Animate the width of the indicator to the new view's width
        final ViewGroup.LayoutParams layoutParams = line.getLayoutParams();
        // Starts from the width currently held in the underline's LayoutParams and ends at the
        // target tab's measured width.
        final ValueAnimator widthAnimator =
                ValueAnimator.ofInt(layoutParams.width, tv.getMeasuredWidth());
        // Every frame writes the new width into the same LayoutParams and sets it back on the
        // view; setLayoutParams requests a layout, whereas changing the field alone would not
        // redraw the line.
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.width = (int) animation.getAnimatedValue();
                line.setLayoutParams(layoutParams);
            }
        });

        // Install both animations in a set
        AnimatorSet set = new AnimatorSet();
        // An interpolator set on the AnimatorSet is applied to both child animators.
        set.setInterpolator(new FastOutSlowInInterpolator());
        // playTogether keeps the move and the resize in step, so the line never lags its tab.
        set.playTogether(animator, widthAnimator);
        // Returned unstarted; every caller calls start() itself.
        return set;
    }

    /**
     * Maps the launch extra "number" 1–6 to a tab and requests state number − 1; for example, 3
     * selects "awaiting shipment" and requests g_state 2. A missing extra (0) or any other value
     * selects no tab and sends no request, so the list stays empty until a tab is tapped.
     */
    private void acceptIntent() {
        Intent intent = getIntent();
        int number = intent.getIntExtra("number", 0);
        if (number == 1) {//跳转到全部
            tabSelectedIndicatorAnimation(order01).start();
            order01.setTextColor(0xff4797db);
            network(0);
        }
        if (number == 2) {//跳转到待付款
            tabSelectedIndicatorAnimation(order02).start();
            order02.setTextColor(0xff4797db);
            network(1);
        }
        if (number == 3) {//跳转到待发货
            tabSelectedIndicatorAnimation(order03).start();
            order03.setTextColor(0xff4797db);
            network(2);
        }
        if (number == 4) {//跳转到待收货
            tabSelectedIndicatorAnimation(order04).start();
            order04.setTextColor(0xff4797db);
            network(3);
        }
        if (number == 5) {//跳转到待评价
            tabSelectedIndicatorAnimation(order05).start();
            order05.setTextColor(0xff4797db);
            network(4);
        }
        if (number == 6) {//跳转到已完成
            tabSelectedIndicatorAnimation(order06).start();
            order06.setTextColor(0xff4797db);
            network(5);
        }
    }

    //设置字体颜色
    private void textColor() {
        //全部
        order01.setTextColor(0xff323232);
        //待付款
        order02.setTextColor(0xff323232);
        //待发货
        order03.setTextColor(0xff323232);
        //待收货
        order04.setTextColor(0xff323232);
        //待评价
        order05.setTextColor(0xff323232);
        //已完成
        order06.setTextColor(0xff323232);
    }

    //联网接口
    private void network(final int g_state) {

        //联网查询订单
        new Thread(new Runnable() {
            // HttpUtil.okhttpGet hands back the reply string directly, so the request runs on this
            // new worker thread rather than on the main thread.
            @Override
            public void run() {
                String json = null;
                // State 0 requests the bare URL; any other state appends a query, for example 3
                // gives QUERY_SHOP_ORDER + "?g_state=3".
                if (g_state == 0) {
                    json = HttpUtil.okhttpGet(HttpUtil.QUERY_SHOP_ORDER, MyOrder.this);
                } else {
                    json = HttpUtil.okhttpGet(HttpUtil.QUERY_SHOP_ORDER + "?g_state=" + g_state, MyOrder.this);
                }
                Log.d("info", "订单信息=======" + json);
                // The reply is passed through the handler because views and oList must only be
                // changed on the main thread.
                if (json != null) {
                    Message msg = new Message();
                    msg.what = QUERY_ORDER;
                    msg.obj = json;
                    handler.sendMessage(msg);
                } else {
                    // The toast is shown on the UI thread, so this worker thread ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyOrder.this, "响应失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }
    /*解析接口*/
    public Handler handler = new Handler() {
        // Runs on the main thread: the Handler is built with no Looper argument while the activity
        // is constructed, which binds it to the main looper.
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_ORDER:
                    //解析订单
                    String json = (String) msg.obj;
                    Log.d("info", "订单============" + json);
                    // Only a reply beginning with "[{" counts as a list of orders; "[]", an
                    // object, or any other text shows the empty layout instead.
                    if (json.startsWith("[{")) {
                        linear_null.setVisibility(View.GONE);
                        order_list_view.setVisibility(View.VISIBLE);
                        // A JSONException at any element stops the loop. Orders parsed before it
                        // stay in oList, but the image threads and notifyDataSetChanged for this
                        // batch are skipped.
                        try {
                            JSONArray array = new JSONArray(json);
                            for (int i = 0; i < array.length(); i++) {
                                Orders orders = new Orders();
                                JSONObject obj = array.getJSONObject(i);
                                // Every field is set only when its key exists, so absent keys
                                // leave the Orders defaults; a present key of the wrong type
                                // throws and ends parsing.
                                if (obj.has("id")) {
                                    //订单编号
                                    orders.setId(obj.getInt("id"));
                                }
                                if (obj.has("order_id")) {
                                    //订单详情编号
                                    orders.setOrder_id(obj.getInt("order_id"));
                                }
                                if (obj.has("price")) {
                                    //单个商品的总价钱
                                    orders.setPrice(obj.getDouble("price"));
                                }
                                // Keeps at most the first 19 characters, the length of "yyyy-MM-dd
                                // HH:mm:ss". A shorter value is kept whole.
                                if (obj.has("pay_time") && !obj.getString("pay_time").equals("")) {//支付时间只保留前19位
                                    orders.setPay_time(obj.getString("pay_time").substring(0, Math.min(19, obj.getString("pay_time").length())));
                                }
                                if (obj.has("specs_info")) {//规格信息
                                    Specs_info specs_info = new Specs_info();
                                    //新的规格信息，因为之前的有多余的符号
                                    String strSpecs_info = obj.getString("specs_info");
                                    // The nested object arrives as a string. The Java literal here
                                    // is two backslash characters, so each such pair is removed
                                    // before parsing; a lone backslash is kept.
                                    String newSpecs_info = strSpecs_info.replace("\\\\", "");
                                    // A string that still fails to parse throws JSONException here
                                    // and ends the whole batch.
                                    JSONObject jso = new JSONObject(newSpecs_info);
                                    if (jso.has("id")) {//id
                                        specs_info.setId(jso.getInt("id"));
                                    }
                                    if (jso.has("name")) {//规格名称
                                        specs_info.setName(jso.getString("name"));
                                    }
                                    if (jso.has("money")) {//规格金额
                                        specs_info.setMoney(jso.getDouble("money"));
                                    }
                                    if (jso.has("g_id")) {//商品id
                                        specs_info.setG_id(jso.getInt("g_id"));
                                    }
                                    if (jso.has("g_name")) {//商品名称
                                        specs_info.setG_name(jso.getString("g_name"));
                                    }
                                    if (jso.has("gs_name")) {//规格类型
                                        specs_info.setGs_name(jso.getString("gs_name"));
                                    }
                                    if (jso.has("connect_phone")) {//连接电话
                                        specs_info.setConnect_phone(jso.getString("connect_phone"));
                                    }
                                    if (jso.has("auto_recv_days")) {
                                        specs_info.setAuto_recv_days(jso.getInt("auto_recv_days"));
                                    }
                                    orders.setSpecs_info(specs_info);
                                }
                                if (obj.has("address_info")) {//地址信息
                                    Address_info address_info = new Address_info();
                                    //新的用户收货地址的json,替换特殊符号
                                    String strAddResult = obj.getString("address_info");
                                    String newAddResult = strAddResult.replace("\\\\", "");
                                    JSONObject jso = new JSONObject(newAddResult);
                                    if (jso.has("id")) {
                                        // The converted entity replaces the empty one only when
                                        // the nested object has an "id"; otherwise an empty
                                        // Address_info is stored.
                                        address_info = (Address_info) AutoInto.getOneInstanceEntity(jso, address_info.getClass());
                                    }
                                    orders.setAddress_info(address_info);
                                }
                                if (obj.has("coupon_info")) {//优惠券信息
                                    Coupon_info coupon_info = new Coupon_info();
                                    String strCoupon_info = obj.getString("coupon_info");
                                    // Same double-backslash removal as for specs_info and
                                    // address_info before parsing.
                                    String newCoupon_info = strCoupon_info.replace("\\\\", "");
                                    JSONObject jso = new JSONObject(newCoupon_info);
                                    if (jso.has("id")) {
                                        coupon_info.setId(jso.getInt("id"));
                                    }
                                    if (jso.has("c_title")) {
                                        coupon_info.setC_title(jso.getString("c_title"));
                                    }
                                    if (jso.has("facevalue")) {
                                        coupon_info.setFacevalue(jso.getDouble("facevalue"));
                                    }
                                    if (jso.has("type")) {//优惠券类型
                                        coupon_info.setType(jso.getInt("type"));
                                    }
                                    orders.setCoupon_info(coupon_info);
                                }
                                if (obj.has("go_number")) {//商品编号
                                    orders.setGo_number(obj.getString("go_number"));
                                }
                                // Same cut to at most 19 characters as pay_time.
                                if (obj.has("create_time")&& !obj.getString("create_time").equals("")) {//创建时间，格式转变
                                    orders.setCreate_time(obj.getString("create_time").substring(0, Math.min(19, obj.getString("create_time").length())));
                                }
                                if (obj.has("g_num")) {//商品数量
                                    orders.setG_num(obj.getInt("g_num"));
                                }
                                if (obj.has("g_state")) {//订单状态
                                    orders.setG_state(obj.getInt("g_state"));
                                }
                                if (obj.has("g_comment")) {//评价内容
                                    orders.setG_comment(obj.getString("g_comment"));
                                }
                                if (obj.has("points")) {//积分
                                    orders.setPoints(obj.getInt("points"));
                                }
                                if (obj.has("points_state")) {//积分状态
                                    orders.setPoints_state(obj.getInt("points_state"));
                                }
                                if (obj.has("pay_type")) {//支付类型
                                    orders.setPay_type(obj.getInt("pay_type"));
                                }
                                if (obj.has("delay_counts")) {//延迟次数
                                    orders.setDelay_counts(obj.getInt("delay_counts"));
                                }
                                if (obj.has("cover_path")) {//缩略图路径
                                    orders.setCover_path(obj.getString("cover_path"));
                                }
                                Log.d("info", "order信息===" + orders);
                                // Orders are appended in the order the server array lists them,
                                // which becomes the row order.
                                oList.add(orders);
                            }
                            //联网读取图片并显示
                            if (oList.size() != 0) {
                                for (int i = 0; i < oList.size(); i++) {
                                    final Orders orders1 = (Orders) oList.get(i);
                                    if (orders1.getCover_path() == null) {
                                        //如果缩略图是null，直接跳过
                                        continue;
                                    }
                                    // One thread per order with a cover path. Each thread writes
                                    // the bitmap into the shared Orders object, then posts
                                    // LOAD_IMG so the adapter redraws. Orders whose image fails to
                                    // load are left without a bitmap and post nothing.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null bitmap, such as from a failed download,
                                            // leaves the order as it is and posts nothing.
                                            Bitmap bitmap = HttpUtil.getImg(orders1.getCover_path());
                                            if (bitmap != null) {
                                                orders1.setBitmap(bitmap);
                                                Message msg = new Message();
                                                msg.what = LOAD_IMG;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }).start();
                                }
                            }
                            // Logs how many orders the list holds after this reply.
                            Log.d("info", "orderlist===========" + oList.size());
                            // Redraws the rows now, with text only. Thumbnails show up later, one
                            // LOAD_IMG message per image.
                            orderAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        linear_null.setVisibility(View.VISIBLE);
                        order_list_view.setVisibility(View.GONE);
                    }
                    break;
                case LOAD_IMG:
                    // Posted once per loaded image, so a list with five covers redraws up to five
                    // more times as images arrive.
                    orderAdapter.notifyDataSetChanged();
                    break;
                // Shows the server's info text only when both tag and info are present; it does
                // not reload the list.
                case DELAY_GOODS:
                  /*延迟收货*/
                    String delayReply = (String) msg.obj;
                    try {
                        JSONObject obj = new JSONObject(delayReply);
                        if (obj.has("tag") && obj.has("info")) {
                            Toast.makeText(myOrder, obj.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The info toast needs tag to be present. On "success" it reloads g_state 1, the
                // awaiting-payment list, without changing which tab is highlighted.
                case CANCEL_ORDER:
                    /*取消订单*/
                    String cancelReply = (String) msg.obj;
                    try {
                        JSONObject obj = new JSONObject(cancelReply);
                        if (obj.has("tag")) {
                            if (obj.has("info")) {
                                Toast.makeText(MyOrder.this, obj.getString("info"), Toast.LENGTH_SHORT).show();
                            }
                            if (obj.getString("tag").equals("success")) {//成功
                                oList.clear();
                                network(1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Unlike the cancel branch, info is shown even without tag; "success" reloads
                // g_state 2, the awaiting-shipment list.
                case RETURN_MONEY:
                    /*退款*/
                    String refundReply = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(refundReply);
                        if (object.has("info")) {
                            Toast.makeText(MyOrder.this, object.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                        if (object.has("tag")) {
                            if (object.getString("tag").equals("success")) {//成功
                                oList.clear();
                                network(2);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Shows info when present; "success" reloads g_state 3, the awaiting-receipt list.
                case SURE_GET_GOOD:
                    /*确认收货*/
                    String receiptReply = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(receiptReply);
                        if (object.has("info")) {
                            Toast.makeText(MyOrder.this, object.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                        if (object.has("tag")) {
                            if (object.getString("tag").equals("success")) {//成功
                                oList.clear();
                                network(3);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reached through showDialog and destroyDialog, so dialog work always runs on the
                // main thread whatever thread called them.
                case sdialog:
                    ssDialog();
                    break;
                case hdialog:
                    hDialog();
                    break;
                default:
                    break;

            }
        }
    };

    //重写onNewIntent()
    @Override
    protected void onNewIntent(Intent intent) {
        // Reads the delivered intent directly, because getIntent() keeps returning the launch
        // intent unless setIntent is called.
        super.onNewIntent(intent);
        // State 4 highlights the awaiting-receipt tab alone, clears the list and loads it.
        // State 1 clears and reloads the same g_state 3 without touching tab colours.
        int stateExtra = intent.getIntExtra("state", -1);
        // Any other value, including the default −1, does nothing.
        if (stateExtra == 4) {//初始化是待收货
            textColor();
            order04.setTextColor(0xff4797db);
            oList.clear();
            network(3);
        }
        if (stateExtra == 1) {
            oList.clear();
            network(3);
        }
    }
    /**
     * Message.obtain takes a message from the shared pool; only the code is sent, and ssDialog
     * does the work inside the handler.
     */
    @Override
    public void showDialog() {
        Message message = Message.obtain();
            message.what = sdialog;
            handler.sendMessage(message);
    }

    /**
     * Posts the hide request so that dismiss runs on the main thread.
     */
    @Override
    public void destroyDialog() {
        Message message = Message.obtain();
        message.what = hdialog;
        handler.sendMessage(message);
    }
    /**
     * The dialog is created only on the first request and reused afterwards.
     */
    public void ssDialog(){
        if (mLoadingDialog == null){
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        // Skips show() while the activity is finishing, since its window may already be going
        // away.
        if (!isFinishing()){
            mLoadingDialog.show();
        }
    }
    /**
     * Does nothing if no dialog has been created yet.
     */
    public void hDialog(){
        if (mLoadingDialog != null){
            mLoadingDialog.dismiss();
        }
    }
    /**
     * Clears the static dialog reference so the next instance creates its own dialog with its own
     * context.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null){
            mLoadingDialog = null;
        }
    }
}
