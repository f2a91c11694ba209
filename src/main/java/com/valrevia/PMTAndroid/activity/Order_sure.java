/*
 * Confirms and pays for a single shop order. The goods spec, quantity and image come from the
 * launching intent. The default address and the user's points value load on background threads.
 * Address and coupon picks from other screens come back through onNewIntent. Worker threads never
 * touch views: they post to the main-thread handler or use runOnUiThread. Payment needs a call
 * order: submitting the order fills obj_id and order_id, and only then does zhifu run, through the
 * password dialog, directly, or again after WeChat authorization. The server's reply to zhifu
 * decides between Alipay, WeChat Pay or a plain success.
 */
package com.valrevia.PMTAndroid.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallCode;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.Coupon;
import com.valrevia.PMTAndroid.entity.Goods;
import com.valrevia.PMTAndroid.entity.GoodsSpecs;
import com.valrevia.PMTAndroid.entity.UserAddress;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.UNRepeatClick;
import com.valrevia.PMTAndroid.util.YunsuanDouble;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.websocket.CallBackListener;
import com.valrevia.PMTAndroid.websocket.CallBackListenerMap;
import com.valrevia.PMTAndroid.weixinAlert.PayFragment;
import com.valrevia.PMTAndroid.weixinAlert.PayPwdView;
import com.valrevia.PMTAndroid.weixinAlert.WXauthorize;
import com.valrevia.PMTAndroid.wxapi.bean.APPPayReq;
import com.valrevia.PMTAndroid.zfb.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Order_sure extends AppCompatActivity implements View.OnClickListener, CallBackListener, CompoundButton.OnCheckedChangeListener, PayPwdView.InputCallBack, CallCode, CallDialog, TextWatcher {
    /**
     * Static, so one loading dialog is shared by every instance; onDestroy clears the reference so
     * a later instance builds its own.
     */
    private static LoadingDialog mLoadingDialog;
    /**
     * Message codes for the handler. Each worker thread posts one of them so that its result is
     * applied on the main thread.
     */
    private final int QUERY_ADDRESS = 1;
    private final int SUBMIT_SUCCESS = 2;
    private final int WX_PAY = 3;
    private final int ADDRESS_VIEW = 4;
    private final int AUTHORIZE = 5;
    private static final int sdialog = 6;
    private static final int hdialog = 7;
    /**
     * Replaced in parseIntent by the intent's spec; its price and stock drive every total and
     * quantity check.
     */
    private GoodsSpecs goodsSpecs = new GoodsSpecs();
    private TextView toptext, g_name, taocan_name, taocan_money, taocan_num, t_name, t_address, goods_money, t_use_coupon, zhekou, end_money, text_submit, gs_name;
    private RadioButton radio_buton01, radio_buton02, radio_buton03;
    private ImageView goods_image, img_top;
    private TableRow row_address;
    private LinearLayout linear_zhekou;
    /**
     * Starts as an empty object and is overwritten by the default address lookup or by a pick in
     * onNewIntent; its id is what the order submit sends.
     */
    private UserAddress userAddress = new UserAddress();
    private EditText edit_message, edit_num;
    /**
     * Both filled only from a successful submit reply, and both must be non-empty before any
     * payment is attempted.
     */
    private String obj_id = "", order_id = "";
    private PayFragment fragment;
    /**
     * Goods total, amount times unit price, before coupon or points.
     */
    private double totalMoney = 0;
    private double couponMoney = 0.00;
    /**
     * Points converted to money at 0.01 per point, so 250 points give 2.5.
     */
    private double pointMoney = 0.00;
    private Coupon coupon = new Coupon();
    private Button bt_subtract, bt_add;
    /**
     * amount is the chosen quantity; goods_storage is the stock limit from the spec's full_num,
     * and quantity is never raised past it.
     */
    private int amount = 1, goods_storage = 1;
    private TextView text_coupon_money;
    /**
     * Total after the coupon, clamped at 0; it is written in onNewIntent only.
     */
    private double currentMoney = 0;
    private final int SDK_ALI_PAY_FLAG = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bar is hidden before super.onCreate runs, which uses the support action bar as it
        // exists at that point.
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sure);
        // initview binds the views and parses the intent before sendNetWork, because the network
        // results are written into those views.
        initview();
        sendNetWork();
    }

    /**
     * Binds every view and click handler, registers this activity under the "order_sure" key so
     * getResponse can receive pushed results, then fills the goods section from the intent.
     */
    private void initview() {
        MenuStyle.setBar(this);
        toptext = (TextView) findViewById(R.id.topback_text);
        img_top = (ImageView) findViewById(R.id.img_back);
        img_top.setOnClickListener(this);
        toptext.setText("确认订单");
        gs_name = (TextView) findViewById(R.id.gs_name);
        g_name = (TextView) findViewById(R.id.g_name);
        taocan_name = (TextView) findViewById(R.id.taocan_name);
        taocan_money = (TextView) findViewById(R.id.taocan_money);
        taocan_num = (TextView) findViewById(R.id.taocan_num);
        t_name = (TextView) findViewById(R.id.t_name);
        t_address = (TextView) findViewById(R.id.t_address);
        row_address = (TableRow) findViewById(R.id.row_address);
        row_address.setOnClickListener(this);
        goods_image = (ImageView) findViewById(R.id.goods_image);
        goods_money = (TextView) findViewById(R.id.goods_money);
        linear_zhekou = (LinearLayout) findViewById(R.id.linear_zhekou);
        t_use_coupon = (TextView) findViewById(R.id.t_use_coupon);
        t_use_coupon.setOnClickListener(this);
        zhekou = (TextView) findViewById(R.id.zhekou);
        end_money = (TextView) findViewById(R.id.end_money);
        edit_message = (EditText) findViewById(R.id.edit_message);
        text_submit = (TextView) findViewById(R.id.text_submit);
        text_submit.setOnClickListener(this);
        radio_buton01 = (RadioButton) findViewById(R.id.radio_buton01);
        radio_buton02 = (RadioButton) findViewById(R.id.radio_buton02);
        radio_buton03 = (RadioButton) findViewById(R.id.radio_button03);
        bt_subtract = (Button) findViewById(R.id.bt_subtract);
        bt_add = (Button) findViewById(R.id.bt_add);
        bt_add.setOnClickListener(this);
        bt_subtract.setOnClickListener(this);
        edit_num = (EditText) findViewById(R.id.edit_num);
        edit_num.addTextChangedListener(this);
        text_coupon_money = (TextView) findViewById(R.id.text_coupon_money);
        // Registered under a fixed key, so a second instance of this screen replaces the first as
        // the receiver.
        CallBackListenerMap.putListener("order_sure", this);
        parseIntent();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            // Opens the address list in pick mode; the chosen address returns through onNewIntent.
            case R.id.row_address:
                Intent intent = new Intent(this, Address_list.class);
                intent.putExtra("address", "true");
                startActivity(intent);
                break;
            // Only decrements while above 1, so quantity stays at least 1; setText then fires
            // afterTextChanged, which recomputes the totals.
            case R.id.bt_subtract:
                if (amount > 1) {
                    --amount;
                    edit_num.setText(amount + "");
                    if (amount == 0) {
                        amount = 1;
                    }
                }
                break;
            // Increments only while below stock; at the limit a stock-shortage toast is shown
            // instead.
            case R.id.bt_add:
                if (amount < goods_storage) {
                    ++amount;
                    edit_num.setText(amount + "");
                } else {
                    Toast.makeText(this, "库存不足", Toast.LENGTH_SHORT).show();
                }
                break;
            // Opens the coupon list in shop mode; the chosen coupon comes back through
            // onNewIntent.
            case R.id.t_use_coupon:
                Intent intent1 = new Intent(this, Mycoupon.class);
                intent1.putExtra("shopcoupon", 2);
                startActivity(intent1);
                break;
            case R.id.text_submit:
                // A rapid repeat click, as judged by UNRepeatClick, is dropped without a message.
                if (userAddress == null) {
                    Toast.makeText(this, "请先选择收货地址", Toast.LENGTH_SHORT).show();
                } else if (UNRepeatClick.isFastClick()) {
                } else {
                    FormBody.Builder mBuilder = new FormBody.Builder();
                    mBuilder.add("address_id", userAddress.getId() + "");
                    Log.d("info", "提交地址：" + userAddress.toString());
                    mBuilder.add("g_num", amount + "");
                    if (goodsSpecs != null) {
                        mBuilder.add("specs_id", goodsSpecs.getId() + "");
                        mBuilder.add("g_id", goodsSpecs.getG_id() + "");
                    }
                    // Radio buttons map to pay_type as 01→2, 02→1, 03→3; the same buttons later
                    // decide how payment starts in SUBMIT_SUCCESS.
                    if (radio_buton01.isChecked()) {
                        mBuilder.add("pay_type", "2");
                    }
                    if (radio_buton02.isChecked()) {
                        mBuilder.add("pay_type", "1");
                    }
                    if (radio_buton03.isChecked()) {
                        mBuilder.add("pay_type", "3");
                    }
                    // A coupon id is sent only once a coupon with a face value has been applied;
                    // otherwise 0 means no coupon.
                    if (couponMoney == 0) {
                        mBuilder.add("coupon_id", 0 + "");
                    } else {
                        mBuilder.add("coupon_id", coupon.getId() + "");
                    }
                    // Points are never used by the submit; points_state is always "0".
                    mBuilder.add("points_state", "0");

                    // The POST blocks, so it runs off the main thread; the raw reply is handed to
                    // the handler as SUBMIT_SUCCESS, and a null reply only shows a failure toast.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String info = HttpUtil.okhttpPost(HttpUtil.SUBMIT_SHOP_ORDER, mBuilder, Order_sure.this);
                            if (info != null) {
                                Message message = new Message();
                                message.what = SUBMIT_SUCCESS;
                                message.obj = info;
                                handler.sendMessage(message);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Order_sure.this, "提交失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            Log.d("info", "提交订单回复：" + info);
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Reads the spec, goods details, quantity and an optional image from the launching intent and
     * sets the price labels. For example, quantity 2 at price 19.9 gives a totalMoney of 39.8.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        GoodsSpecs goodsinfo = (GoodsSpecs) intent.getSerializableExtra("goodsInfo");
        Goods details = (Goods) intent.getSerializableExtra("goodsdetails");
        Log.d("info", "规格：" + goodsinfo.toString());
        amount = intent.getIntExtra("amount", 1);
        Log.d("info", "购买数量：" + amount);
        // setText fires afterTextChanged at once, while goodsSpecs still holds its initial object;
        // the totals are set again below from the intent's spec.
        edit_num.setText("" + amount);
        // The image arrives as encoded bytes and is decoded in full here; with no bytes, the
        // layout's image stays.
        if (intent.getByteArrayExtra("bitmap") != null) {
            byte[] bitmapBytes = intent.getByteArrayExtra("bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            goods_image.setImageBitmap(bitmap);
        }
        if (details != null) {
            if (details.getGs_name() != null) {
                gs_name.setText(details.getGs_name());
            }
        }
        if (goodsinfo != null) {
            this.goodsSpecs = goodsinfo;
            // The stock limit is taken from the spec and caps every later quantity change.
            this.goods_storage = goodsinfo.getFull_num();
            String goodsname = goodsinfo.getG_name();
            String taocanName = goodsinfo.getName();
            double price = goodsinfo.getMoney().doubleValue();
            totalMoney = amount * price;
            g_name.setText(goodsname);
            taocan_name.setText(taocanName);
            taocan_money.setText("￥" + price);
            taocan_num.setText("x" + amount);
            goods_money.setText("￥" + totalMoney);
            end_money.setText(totalMoney + "");
        }
    }

    /**
     * Starts two independent lookups, and either may finish first. The first loads the default
     * address. The second loads the points value.
     */
    private void sendNetWork() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String info = HttpUtil.okhttpGet(HttpUtil.QUERY_GOODS_ADDRESS + "?isdefault=1", Order_sure.this);
                Log.d("info", "地址======" + info);
                // Only a reply that starts as a JSON array of objects is treated as an address
                // list; null, an empty list or any other text leads to ADDRESS_VIEW, which shows
                // the choose-address prompt.
                if (info != null && info.startsWith("[{")) {
                    Message message = new Message();
                    message.what = QUERY_ADDRESS;
                    message.obj = info;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = ADDRESS_VIEW;
                    handler.sendMessage(message);
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String info = HttpUtil.okhttpGet(HttpUtil.QUERY_USER_DETAIL, Order_sure.this);
                if (info != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        if (jsonObject.has("points_value")) {
                            // pointMoney is written on this worker thread; only the label update
                            // is moved to the UI thread.
                            pointMoney = jsonObject.getDouble("points_value") * 0.01;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    zhekou.setText("￥" + pointMoney);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("info", "积分：" + info);
                }
            }
        }).start();

    }

    /**
     * Opens the password dialog showing total minus coupon, or 0.0 when the coupon covers
     * everything; the entered password comes back in onInputFinish.
     */
    public void payView() {
        Bundle bundle = new Bundle();
        if (YunsuanDouble.sub(totalMoney, couponMoney) > 0) {
            bundle.putString("extra_content", "支付：¥ " + YunsuanDouble.sub(totalMoney, couponMoney));
        } else {
            bundle.putString("extra_content", "支付：¥ 0.0");
        }
        fragment = new PayFragment();
        fragment.setArguments(bundle);
        fragment.setPaySuccessCallBack(this);
        fragment.show(getSupportFragmentManager(), "Pay");
    }

    /**
     * Receives pushed results for this screen by code. Code 27 carries an address list and code 18
     * carries points. Unlike the handler path, the address branch only updates labels and never
     * changes userAddress.
     */
    @Override
    public void getResponse(String info, int code) {
        // 27: 收货地址列表
        if (code == 27) {
            if (info != null) {
                List<Object> addresslist = AutoInto.getInstanceEntity(info, UserAddress.class);
                // Non-default entries set the prompt text until a default entry is reached. That
                // entry then fills the name and address and ends the loop.
                for (int i = 0; i < addresslist.size(); i++) {
                    UserAddress address = (UserAddress) addresslist.get(i);
                    if (address.getIsdefault() == 1) {
                        t_name.setText(address.getReceiver_name() + "  " + address.getReceiver_phone());
                        t_address.setText(address.getProvince() + address.getCity() + address.getArea() + address.getAddress());
                        break;
                    } else {
                        t_name.setText("请选择地址");
                    }
                }
            } else {
                t_name.setText("请选择地址");
            }
        }
        // 18: 用户积分
        if (code == 18) {
            if (info != null) {
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    if (jsonObject.has("points_value")) {
                        // Read with getInt here but getDouble in sendNetWork, so the points are
                        // taken as an int before the 0.01 scaling.
                        pointMoney = jsonObject.getInt("points_value") * 0.01;
                        zhekou.setText("￥" + pointMoney);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 接收选择的收货地址和优惠券
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Either extra may be absent. Each one present is applied on its own, so a coupon and an
        // address can arrive in separate intents.
        UserAddress userAddress1 = (UserAddress) intent.getSerializableExtra("userAddress");
        Coupon coupon1 = (Coupon) intent.getSerializableExtra("shop_coupon");
        if (coupon1 != null) {
            Log.d("info", "优惠券=======" + coupon.toString());
            coupon = coupon1;
            t_use_coupon.setText(coupon1.getC_title());
            couponMoney = coupon.getFacevalue();
            // For example, a total of 50 with a coupon of 10 shows an end of 40.0 and a discount
            // of 10. A coupon of 60 shows 0.0, and the discount shown is capped at the total of
            // 50.
            if (YunsuanDouble.sub(totalMoney, couponMoney) > 0) {
                currentMoney = YunsuanDouble.sub(totalMoney, couponMoney);
                end_money.setText("" + YunsuanDouble.sub(totalMoney, couponMoney));
                text_coupon_money.setText("-￥" + couponMoney);
            } else {
                currentMoney = 0.0;
                text_coupon_money.setText("-￥" + totalMoney);
                end_money.setText(0 + ".0");
            }
        }
        if (userAddress1 != null) {
            // This address is the one whose id the order submit sends.
            userAddress = userAddress1;
            t_name.setText(userAddress.getReceiver_name() + "  " + userAddress.getReceiver_phone());
            t_address.setText(userAddress.getProvince() + userAddress.getCity() + userAddress.getArea() + userAddress.getAddress());
        }

    }

    /**
     * Toggles the points discount. Values pass through their string form into BigDecimal so the
     * subtraction avoids binary rounding. For example, total 39.8, points 2.5 and coupon 5 give
     * 32.3. Unchecking drops only the points.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        BigDecimal totalmon = new BigDecimal(totalMoney + "");
        BigDecimal pointmone = new BigDecimal(pointMoney + "");
        BigDecimal couponmone = new BigDecimal(couponMoney + "");
        if (isChecked) {
            linear_zhekou.setVisibility(View.VISIBLE);
            BigDecimal endMoney = totalmon.subtract(pointmone).subtract(couponmone);
            end_money.setText(endMoney + "");
        } else {
            linear_zhekou.setVisibility(View.GONE);
            BigDecimal endMoney = totalmon.subtract(couponmone);
            end_money.setText(endMoney + "");
        }

    }

    @Override
    public void onInputFinish(String psw) {
        // A null password leaves the dialog open and starts no payment.
        if (psw != null) {
            if (fragment != null) {
                fragment.dismiss();
            }
            zhifu(psw);
        }
    }

    /**
     * Posts the payment for the submitted order, with pay_price equal to the total minus the
     * coupon and never below 0.00. It then branches on the reply's form: an Alipay order string, a
     * JSON tag, or WeChat Pay parameters.
     */
    private void zhifu(String psw) {
        FormBody.Builder mBuilder = new FormBody.Builder();
        mBuilder.add("order_id", order_id);
        mBuilder.add("obj_id", obj_id);
        if (YunsuanDouble.sub(totalMoney, couponMoney) > 0) {
            mBuilder.add("pay_price", YunsuanDouble.sub(totalMoney, couponMoney) + "");
        } else {
            mBuilder.add("pay_price", "0.00");
        }
        Log.d("info", "金额：" + totalMoney);
        // Callers pass "0" to mean no password: radio 02 and 03 and the post-authorization retry
        // all do this, and then pay_pwd is left out.
        if (!psw.equals("0")) {
            mBuilder.add("pay_pwd", psw);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String info = HttpUtil.okhttpPost(HttpUtil.PAY_GOODS, mBuilder, Order_sure.this);
                if (info != null) {
                    // A reply with this prefix is not JSON but an Alipay order string, passed
                    // as-is to the Alipay SDK.
                    if (info.startsWith("alipay_root_cert_sn")) {
                        aliPayData(info);
                    } else {
                        try {
                            JSONObject object = new JSONObject(info);
                            if (object.has("tag")) {
                                // On success it jumps to the order list with number 3 and closes
                                // this screen. The toast is then posted to the UI thread, because
                                // this code runs on a worker thread.
                                if (object.getString("tag").equals("success")) {
                                    Intent intent = new Intent(Order_sure.this, MyOrder.class);
                                    intent.putExtra("number", 3);
                                    startActivity(intent);
                                    Order_sure.this.finish();
                                    final String success = object.getString("info");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Order_sure.this, success, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else if (object.getString("tag").equals("unauthorized")) {
                                    Message message = new Message();
                                    message.what = WX_PAY;
                                    message.obj = info;
                                    handler.sendMessage(message);
                                } else {
                                    final String error = object.getString("info");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Order_sure.this, error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                            // WeChat Pay parameters are marked by a timeStamp key and are also
                            // handled by WX_PAY; a reply can match both this and the tag checks.
                            if (object.has("timeStamp")) {
                                Message message = new Message();
                                message.what = WX_PAY;
                                message.obj = info;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Order_sure.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Built during construction on the main thread, so every handleMessage runs there, and all
     * view updates from worker threads pass through here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_ADDRESS:
                    // Each entry is assigned to userAddress as the loop runs. userAddress
                    // therefore ends as the default entry, or the last entry when none is default,
                    // while the label still asks the user to choose an address.
                    List<Object> addresslist = AutoInto.getInstanceEntity((String) msg.obj, UserAddress.class);
                    for (int i = 0; i < addresslist.size(); i++) {
                        userAddress = (UserAddress) addresslist.get(i);
                        if (userAddress.getIsdefault() == 1) {
                            t_name.setText(userAddress.getReceiver_name() + "  " + userAddress.getReceiver_phone());
                            t_address.setText(userAddress.getProvince() + userAddress.getCity() + userAddress.getArea() + userAddress.getAddress());
                            break;
                        } else {
                            t_name.setText("请选择地址");
                        }
                    }
                    break;
                case SUBMIT_SUCCESS:
                    String s = (String) msg.obj;
                    // The reply is expected as a quoted JSON string with escaped quotes. The outer
                    // quotes and all backslashes are stripped, so "{\"tag\":\"success\"}" becomes
                    // {"tag":"success"}. A reply without the leading quote is ignored.
                    if (s.startsWith("\"")) {
                        s = s.substring(1, s.length() - 1).replaceAll("\\\\", "");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.has("tag")) {
                                Log.d("info", "jsonObject===" + jsonObject);
                                if (jsonObject.getString("tag").equals("success")) {
                                    if (jsonObject.has("data")) {
                                        // data is itself a JSON string and is parsed a second time
                                        // to reach obj_id and order_id.
                                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                                        if (jsonObject1.has("obj_id")) {
                                            obj_id = jsonObject1.getString("obj_id");
                                        }
                                        if (jsonObject1.has("order_id")) {
                                            order_id = jsonObject1.getString("order_id");
                                        }
                                        // Payment starts only when both ids came back. Radio 01
                                        // opens the password dialog, and radio 02 and 03 pay at
                                        // once with no password.
                                        if (!obj_id.isEmpty() && !order_id.isEmpty()) {
                                            if (radio_buton01.isChecked()) {
                                                payView();
                                            } else if (radio_buton02.isChecked()) {
                                                zhifu(0 + "");
                                            } else if (radio_buton03.isChecked()) {
                                                zhifu("0");
                                            }
                                        }
                                        Log.d("info", "obj_id===" + obj_id + ",order_id===" + order_id);
                                    }

                                } else {
                                    Toast.makeText(Order_sure.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case WX_PAY:
                    String info1 = (String) msg.obj;
                    Log.d("info", "支付返回信息==" + info1);
                    try {
                        JSONObject jsonObject = new JSONObject(info1);
                        if (jsonObject.has("timeStamp")) {
                            // Copies the WeChat Pay fields from the reply into an APPPayReq, each
                            // only when present; the prepay id keeps what follows the first ten
                            // characters of package.
                            APPPayReq req = new APPPayReq();
                            if (jsonObject.has("timeStamp"))
                                req.setTimestamp(jsonObject.getString("timeStamp"));
                            if (jsonObject.has("paySign"))
                                req.setSign(jsonObject.getString("paySign"));
                            if (jsonObject.has("appid"))
                                req.setAppid(jsonObject.getString("appid"));
                            if (jsonObject.has("nonceStr"))
                                req.setNoncestr(jsonObject.getString("nonceStr"));
                            if (jsonObject.has("package"))
                                req.setPrepayid(jsonObject.getString("package").substring(10));
                            if (jsonObject.has("partnerId"))
                                req.setPartnerid(jsonObject.getString("partnerId"));

                            // The created API is stored in the api field, then registered and used
                            // to send the pay request; the payment result is not handled in this
                            // class.
                            api = WXAPIFactory.createWXAPI(Order_sure.this, "YOUR_WX_APP_ID");
                            api.registerApp("YOUR_WX_APP_ID");
                            PayReq payReq = new PayReq();
                            payReq.appId = req.getAppid();
                            payReq.partnerId = req.getPartnerid();
                            payReq.prepayId = req.getPrepayid();
                            payReq.packageValue = "Sign=" + req.getPrepayid();
                            payReq.nonceStr = req.getNoncestr();
                            payReq.timeStamp = req.getTimestamp();
                            payReq.sign = "MD5";
                            api.sendReq(payReq);
                            Log.d("info", req.toString());
                        }
                        // When unauthorized, WeChat authorization starts; the code that comes back
                        // through callCode leads to AUTHORIZE and then a retried payment.
                        if (jsonObject.has("tag")) {
                            if (jsonObject.getString("tag").equals("unauthorized")) {
                                WXauthorize.initWX(Order_sure.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ADDRESS_VIEW:
                    t_name.setText("请选择地址");
                    break;
                // After a successful authorization, the payment is retried with zhifu("0"), which
                // sends no password; any other tag shows the server's message.
                case AUTHORIZE:
                    String info = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        if (jsonObject.has("tag")) {
                            if (jsonObject.getString("tag").equals("success")) {
                                zhifu("0");
                            } else {
                                Toast.makeText(Order_sure.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Requests to show or hide the dialog arrive through showDialog and destroyDialog
                // from any thread and run here on the main thread.
                case sdialog:
                    ssDialog();
                    break;
                case hdialog:
                    hDialog();
                    break;
                // Only status 9000 counts as paid, and only then does the screen move to the order
                // list; 6001 shows a cancel message and every other status shows a failure
                // message.
                case SDK_ALI_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    String str = "";
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        str = "支付成功";
                    } else if ("6001".equals(resultStatus)) {
                        str = "您取消了支付";
                    } else {
                        // 其他值判断为支付失败
                        str = "支付失败";
                    }
                    Toast.makeText(Order_sure.this, str, Toast.LENGTH_LONG).show();
                    if (str.equals("支付成功")) {
                        Intent intent = new Intent(Order_sure.this, MyOrder.class);
                        intent.putExtra("number", 3);
                        startActivity(intent);
                        Order_sure.this.finish();
                    }
                    break;
                }
            }
        }
    };
    private IWXAPI api;

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on its own thread; the result map is
     * posted as SDK_ALI_PAY_FLAG for the handler to read.
     */
    public void aliPayData(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(Order_sure.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_ALI_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Receives a WeChat authorization code; a null code is ignored and a non-null code is sent to
     * the server.
     */
    @Override
    public void callCode(String code) {
        if (code != null) {
            sendAuthorize(code);
        }
    }

    /**
     * Posts the code to the authorize endpoint off the main thread; a reply goes to AUTHORIZE and
     * no reply only shows a network-failure toast.
     */
    private void sendAuthorize(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder mBuilder = new FormBody.Builder();
                mBuilder.add("code", code);
                String info = HttpUtil.okhttpPost(HttpUtil.WX_AUTHORIZE, mBuilder, Order_sure.this);
                if (info != null) {
                    Message message = new Message();
                    message.what = AUTHORIZE;
                    message.obj = info;
                    handler.sendMessage(message);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Order_sure.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Used by request code given this activity; posting keeps dialog work on the main thread.
     */
    @Override
    public void showDialog() {
        Message message = Message.obtain();
        message.what = sdialog;
        handler.sendMessage(message);
    }

    @Override
    public void destroyDialog() {
        Message message = Message.obtain();
        message.what = hdialog;
        handler.sendMessage(message);
    }

    /**
     * Creates the shared dialog only once and shows it only while this activity is not finishing.
     */
    public void ssDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        //防止activity结束后，创建的对话框无法关闭
        if (!isFinishing())
            mLoadingDialog.show();
    }

    public void hDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Only the static reference is cleared here; the dialog is not dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Recomputes the quantity and every money label whenever the quantity field changes. This
     * covers typing, the plus and minus buttons, and parseIntent. It does nothing until the spec
     * has a price.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.toString() != null && !editable.toString().equals("") && goodsSpecs.getMoney() != null) {
            // Compared as a BigDecimal, so a quantity with more digits than an int holds is also
            // cut to the stock.
            if (new BigDecimal(editable.toString()).compareTo(new BigDecimal(goods_storage)) > 0) {
                // setText here runs this method again with the stock value. For example, with
                // stock 5, typing 8 ends with amount 5.
                edit_num.setText(goods_storage + "");
                amount = goods_storage;
            } else {
                // Reached only when the value is within stock, so it fits in an int.
                amount = Integer.parseInt(editable.toString());
            }
            taocan_num.setText("x" + amount);
            double price = goodsSpecs.getMoney().doubleValue();
            totalMoney = amount * price;
            goods_money.setText("￥" + totalMoney);
            // The end total is clamped to 0.00 when the coupon covers the goods total, and the
            // discount label shows the smaller of coupon and total.
            Double endMoney = YunsuanDouble.sub(totalMoney, couponMoney);
            if (endMoney > 0) {
                end_money.setText("" + endMoney);
            } else {
                end_money.setText("0.00");
            }
            if (YunsuanDouble.sub(totalMoney, couponMoney) > 0) {
                text_coupon_money.setText("-￥" + couponMoney);
            } else {
                text_coupon_money.setText("-￥" + totalMoney);
            }
        }
        // An empty or zero field is reset to 1, which runs this method again and recomputes the
        // totals for a quantity of 1.
        if (editable.toString().equals("0") || editable.toString().equals("")) {
            edit_num.setText("1");
        }
    }

}
