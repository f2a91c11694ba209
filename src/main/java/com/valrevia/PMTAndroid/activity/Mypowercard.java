/*
 * Displays the purchasable swap-card packages, lets the user choose one, apply a coupon and a
 * points discount, and pay by one of three methods. Network calls run on worker threads and post
 * their replies to `handler`, which updates the views on the main thread. In that reply path, code
 * 1 builds the package table, 2 handles the purchase reply, 3 starts the remaining-time countdown,
 * 5 handles the authorization reply, 6 and 7 show or hide the loading dialog, and 8 handles the
 * Alipay result. `total_money`, `preferential_money` and `discount_point` are shared by the switch
 * listener, the card clicks and `onNewIntent`. Each of these writes the clamped difference into
 * `text_total`, which `payMoney` later reads back as the price. A WeChat reply tagged unauthorized
 * starts authorization. The code it returns goes through `callCode`, then `sendAuthorize`, then
 * the `AUTHORIZE` case, which calls `payMoney` again.
 */
package com.valrevia.PMTAndroid.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallCode;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.Coupon;
import com.valrevia.PMTAndroid.entity.HDCard;
import com.valrevia.PMTAndroid.entity.Money_package;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.UNRepeatClick;
import com.valrevia.PMTAndroid.util.YunsuanDouble;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.weixinAlert.PayFragment;
import com.valrevia.PMTAndroid.weixinAlert.PayPwdView;
import com.valrevia.PMTAndroid.weixinAlert.WXauthorize;
import com.valrevia.PMTAndroid.wxapi.bean.APPPayReq;
import com.valrevia.PMTAndroid.zfb.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐
 */


public class Mypowercard extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PayPwdView.InputCallBack, CallCode, CallDialog {
    private ImageView imgback;    //返回按钮
    private Button button_mycard;//我的套餐
    private Button button_pay;//支付按钮、立即使用
    private TableLayout table_taocan;//套餐表格
    private Switch switch_points;//积分开关
    private LinearLayout linear_points;//积分开关整体布局，折扣
    private TextView t_title;//套餐标题
    private TextView t_number;//套餐金额
    private TextView text_preferential;//优惠多少钱
    private Button coupon_title;//优惠券标题
    /**
     * Message codes for `handler`: 5 is the authorization reply, 8 the Alipay result, and 6 and 7
     * show and hide the loading dialog. The cards reply (1) and the remaining-time reply (3) use
     * literal codes in their senders.
     */
    private static final int AUTHORIZE = 5;
    private static final int SDK_ALI_PAY_FLAG = 8;
    private static final int sdialog = 6;
    private static final int hdialog = 7;
    private IWXAPI api;
    private TextView topback_text;
    private RadioButton radio_button01;//APP支付
    private RadioButton radio_button02;//编号支付
    private RadioButton radio_button03;//支付宝支付
    private PayFragment fragment;
    private CountDownTimer timer;
    /**
     * The three amounts below are kept together. The shown total is `total_money` -
     * `preferential_money` - `discount_point`, and when that comes out negative the total is shown
     * as 0 and the discount as the full `total_money`.
     */
    private double total_money = 0;//存储套餐金额
    private double preferential_money = 0;//存储优惠券可优惠的金额
    /**
     * Filled as the package points times 0.01, so 350 points give a discount of 3.5.
     */
    private double discount_point = 0;//存储折扣的积分
    private TextView text_total;//总计金额
    private TextView text_zhekou;//折扣多少电
    private TextView text_day;//剩余多少天和小时等倒计时
    /**
     * Stays 0 until a coupon arrives through an intent, and is reset to 0 after a successful
     * payment. The value is sent as-is in the purchase form.
     */
    private int coupon_id = 0;//优惠券id
    private List<Object> objectList = new ArrayList<>();
    /**
     * Set to the first card when the list is built and changed by each card click. It stays 0 if
     * the list is empty.
     */
    private int taocan_id = 0;//套餐id
    /**
     * Static, so the dialog outlives one instance. `ssDialog` creates it lazily, and `onDestroy`
     * clears the reference so the next instance builds its own.
     */
    private static LoadingDialog mLoadingDialog;

    private final int QUERY_CARD_DAYS = 5;
    /**
     * 2 means the back button only closes this screen. Any other value also opens the money
     * package screen.
     */
    private int ACTIVITY_TYPE = 1;           //接收上一活动类型


    private String TAG = "info";
    private ConstraintLayout constraint;
    /**
     * Static self-reference used as the Context for HTTP calls, table rows, inflation and dialogs
     * built inside worker threads and the handler.
     */
    public static Mypowercard mypowercard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else so the worker thread started from `initview` can already use
        // it.
        mypowercard = this;
        this.getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard);
        initview();
    }

    /**
     * Binds the views and their listeners, then applies the intent extras and starts the
     * background load of the card list and image.
     */
    private void initview() {
        MenuStyle.setBar(this);

        topback_text = (TextView) findViewById(R.id.topback_text);
        imgback = (ImageView) findViewById(R.id.img_back);
        //设置标题
        topback_text.setText("换电卡");
        //监听
        imgback.setOnClickListener(this);


        text_day = (TextView) findViewById(R.id.text_day);//剩余的天数时间等
        button_mycard = (Button) findViewById(R.id.button_mycard);//我的套餐
        button_mycard.setOnClickListener(this);
        table_taocan = (TableLayout) findViewById(R.id.table_taocan);//动态添加的套餐布局

        text_total = (TextView) findViewById(R.id.text_total);//总结的金额xx
        text_preferential = findViewById(R.id.text_preferential);//优惠的金额
        coupon_title = findViewById(R.id.coupon_title);//优惠券标题

        coupon_title.setOnClickListener(this);//优惠券点击监听事件

        switch_points = findViewById(R.id.switch_points);//积分开关
        switch_points.setOnCheckedChangeListener(this);

        linear_points = findViewById(R.id.linear_points);//积分开关的布局
        text_zhekou = findViewById(R.id.text_zhekou);// 折扣
        button_pay = findViewById(R.id.button_pay);//支付按钮监听
        button_pay.setOnClickListener(this);

        radio_button01 = findViewById(R.id.radio_buton01);//支付的方式
        radio_button02 = findViewById(R.id.radio_buton02);//余额支付
        radio_button03 = findViewById(R.id.radio_buton03);//支付宝支付


        // Must run after the text views are found, because a coupon passed in the intent is
        // written straight into `text_preferential`, `text_total` and `coupon_title`.
        parseIntent();
        Log.d("test", "oncreate测试：" + objectList);
        // Both requests block, so they run off the main thread. A result is only posted when it is
        // non-null, so a failed request leaves the table empty without any message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = HttpUtil.getImg(HttpUtil.HD_PICTURE);
                String str = HttpUtil.okhttpGet(HttpUtil.QUERY_MYCARD, mypowercard);
                Log.d("info", "----------套餐----------：" + str);

                if (str != null) {
                    Message message = new Message();
                    message.obj = str;
                    message.what = 1;
                    handler.sendMessage(message);
                }
                if (bitmap != null) {
                    Message message = new Message();
                    message.obj = bitmap;
                    message.what = 4;
                    handler.sendMessage(message);
                }
            }
        }).start();

    }

    /**
     * 支付宝
     *
     * @param finalOrderID
     */
    public void aliPayData(final String finalOrderID) {
        // Starts the Alipay checkout for the order string the server returned in the purchase
        // reply.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(Mypowercard.this);
                // `payV2` blocks until the payment UI returns, which is why it runs on its own
                // thread. The result map goes back to the main thread under `SDK_ALI_PAY_FLAG`
                // (case 8).
                Map<String, String> result = alipay.payV2(finalOrderID, true);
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

    @Override
    public void onClick(View v) {
        Intent intent;
        // Handles clicks on back, my packages, the coupon picker and pay.
        switch (v.getId()) {
            case R.id.img_back:
                // When this screen was not opened with activity type 2, it opens the money package
                // screen first and then finishes, so back returns there.
                if (ACTIVITY_TYPE != 2)
                    startActivity(new Intent(Mypowercard.this, money_package.class));
                finish();
                break;
            case R.id.button_mycard: //我的套餐
                intent = new Intent(Mypowercard.this, MytaocanActivity.class);
                intent.putExtra("activity", "myPowerCard");
                startActivity(intent);
                break;
            case R.id.coupon_title://优惠券

                intent = new Intent(Mypowercard.this, Mycoupon.class);
                // The coupon screen is told it was opened from this shop. The chosen coupon comes
                // back through `onNewIntent`.
                intent.putExtra("shopcoupon", 1);

                startActivity(intent);
                break;
            case R.id.button_pay://支付按钮


                // A second tap within the short interval `UNRepeatClick` checks is ignored, so one
                // tap cannot send two orders.
                if (UNRepeatClick.isFastClick()) // 防止多次点击
                    return;

                // The first option asks for a password first, and the payment is sent from
                // `onInputFinish`. The other two call `payMoney` with "0", which leaves the
                // password field out. If no option is checked, nothing is sent.
                if (radio_button01.isChecked()) {//余额支付
                    payView();
                }
                if (radio_button02.isChecked()) {//编号支付
                    payMoney("0");

                }
                if (radio_button03.isChecked()) {//支付宝支付
                    payMoney("0");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 启动fragment
     */
    public void payView() {
        // Shows the password-entry fragment. When the user finishes typing, the fragment calls
        // back `onInputFinish` on this activity.
        Bundle bundle = new Bundle();
        bundle.putString("extra_content", "输入密码");
        fragment = new PayFragment();
        fragment.setArguments(bundle);
        fragment.setPaySuccessCallBack(Mypowercard.this);
        fragment.show(getSupportFragmentManager(), "Pay");
    }


    /**
     * 请求网络
     */
    private void networkRequest() {
        // Fetches the remaining time of the current card. It runs on every `onResume`, and a
        // non-null reply is posted as code 3 to restart the countdown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //网络请求  回调  获得 剩余时间
                String res = HttpUtil.okhttpGet(HttpUtil.QUERY_DAYS, Mypowercard.this);
                if (res != null) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = res;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }


    /**
     * 接收Intent数据
     */
    private void parseIntent() {
        // Reads the caller type, the list of usable coupons and the selected coupon from the
        // activity's intent.
        Intent intent = getIntent();
        intent.getStringExtra("time");

        ACTIVITY_TYPE = intent.getIntExtra("activity_type", 1);//接收上一活动类型

        // Replaces the list with whatever the extra holds, which is null when the caller sent no
        // list.
        objectList = (List<Object>) intent.getSerializableExtra("coupon");//接收可用的优惠券列表集
        Coupon coupon = (Coupon) intent.getSerializableExtra("coupon_entry");//接受选中的优惠券的实体类

        // Without a coupon, the amounts and the coupon title are left as they are.
        if (coupon != null) {//如果优惠券不等于null,就显示，反之不显示
            coupon_id = coupon.getId();
            text_preferential.setText("￥" + coupon.getFacevalue());//设置优惠多少钱,
            preferential_money = coupon.getFacevalue();//存储优惠券可优惠的金额
            // On first creation `total_money` is still 0. The total is computed correctly once the
            // card list arrives and case 1 recomputes it from the first card.
            text_total.setText("" + (total_money - preferential_money - discount_point));//设置总结的
            coupon_title.setText("" + coupon.getC_title());
        }

    }

    /**
     * 倒计时
     *
     * @param vDayTimeL 倒计时
     */
    private void countDown(long vDayTimeL) {
        // Cancels any running timer first, so repeated `onResume` calls never leave two timers
        // writing to `text_day`.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Ticks once a second for the given number of milliseconds. `onFinish` does nothing, so
        // the last shown value stays on screen.
        timer = new CountDownTimer(vDayTimeL, 1000) {
            String s_hour = "", s_minute = "", s_second = "";

            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into zero-padded hh:mm:ss. For example 3,725,000 ms
                // gives hour 1, minute 2 and second 5, shown as "01:02:05". Hours are not capped
                // at 24, so 100 hours shows as "100:…".
                Long hour = millisUntilFinished / 3600000;
                Long minute = (millisUntilFinished - hour * 3600000) / 60000;
                Long second = (millisUntilFinished - hour * 3600000 - minute * 60000) / 1000;
                if (hour < 10) s_hour = "0" + hour;
                else s_hour = hour + "";
                if (minute < 10) s_minute = "0" + minute;
                else s_minute = minute + "";
                if (second < 10) s_second = "0" + second;
                else s_second = second + "";
                text_day.setText(s_hour + ":" + s_minute + ":" + s_second);

            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();//开始倒计时

    }//倒计时
    /**
     * Runs when this activity receives a new intent, such as after a coupon is picked. It applies
     * the coupon and recomputes the amounts.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // `parseIntent` reads `getIntent()`, while the selected coupon below is read from the
        // intent passed into this method.
        parseIntent();//接收intent数据

        int type = intent.getIntExtra("type", 0);//获得  MycoponActivity------是从哪个界面跳转而来。
        Coupon coupon = (Coupon) intent.getSerializableExtra("coupon_entry");//获取选中的优惠券
        Log.d("info", "选中的优惠券：" + coupon);
        // With a coupon, its id and face value replace the previous ones. Without one, only the
        // title changes, and the amounts keep any earlier coupon value.
        if (coupon != null) {//选中了优惠券
            coupon_id = coupon.getId();
            preferential_money = coupon.getFacevalue();//获取优惠的金额--


            Money_package money_package = Money_package.getInstance();


            // The comparison uses the `discount_point` held before this call. `discount_point` is
            // refreshed from the switch only inside each branch.
            if (YunsuanDouble.sub(YunsuanDouble.sub(total_money, preferential_money), discount_point) >= 0) {//代表 总套餐金额，减去优惠券的钱，减去积分折扣的钱,三者相减之后的钱>0
                if (switch_points.isChecked() == true)     //判断积分兑换开关
                    discount_point = money_package.getPoints_value() * 0.01;
                else
                    discount_point = 0;
                // Example: a total of 100, a coupon of 20 and a points discount of 5 show 25 off
                // and a total of 75.
                text_preferential.setText("￥" + YunsuanDouble.add(preferential_money, discount_point));//设置 已优惠的金额=优惠券优惠的金额+积分优惠的金额
                text_total.setText("" + YunsuanDouble.sub(YunsuanDouble.sub(total_money, preferential_money), discount_point));//总计=套餐总金额-优惠券-积分折后
                coupon_title.setText("" + coupon.getC_title());
                Log.d("info", "选中的优惠券：2");
            } else {//总额度已经不在0以上


                // The coupon covers the whole price: the discount shows the full `total_money` and
                // the total shows 0. `preferential_money` keeps the coupon's full face value.
                if (switch_points.isChecked() == true)     //判断积分兑换开关
                    discount_point = money_package.getPoints_value() * 0.01;
                else
                    discount_point = 0;
                Log.d("info", "选中的优惠券：3");
                text_preferential.setText("￥" + total_money);//设置优惠金额 = 总额度
                text_total.setText("0");//总计为0
                text_zhekou.setText("折扣: ￥" + discount_point + "元");//积分折后金额
                coupon_title.setText("" + coupon.getC_title());//设置已选中可使用的优惠券
            }
        } else {

            // No coupon came with the intent, so the title says none is available.
            coupon_title.setText("您暂无可使用的优惠券 >");
        }

    }

    /**
     * switch 监听事件
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Called on every change of the points switch, including `setChecked(false)` after a
        // successful payment.
        if (isChecked) {

            Money_package money_package = Money_package.getInstance();
            // With zero points, the discount keeps its previous value and only the label says no
            // points are available.
            if (money_package.getPoints_value() != 0) {
                // Converts points to money at 0.01 each, so 350 points give 3.5.
                discount_point = money_package.getPoints_value() * 0.01;
                // `YunsuanDouble` does the subtraction and addition on the amounts. A non-negative
                // remainder is shown as is. Otherwise it falls to the clamped display in the else
                // branch.
                if (YunsuanDouble.sub(YunsuanDouble.sub(total_money, preferential_money), discount_point) >= 0) {


                    Log.d("test", "total_money:" + total_money + ",preferential_money:" + preferential_money + ",discount_point:" + discount_point);

                    text_zhekou.setText("折扣: ￥" + discount_point + "元");//折扣多少钱
                    text_total.setText("" + YunsuanDouble.sub(YunsuanDouble.sub(total_money, preferential_money), discount_point));//总结金额=总套餐额度-优惠金额-折扣的金额
                    text_preferential.setText("￥" + YunsuanDouble.add(preferential_money, discount_point));

                } else {
                    // The discount together with the coupon exceeds the price, so the total shows
                    // 0 and the discount shows the whole price.
                    text_zhekou.setText("折扣: ￥" + discount_point + "元");//折扣多少钱

                    text_total.setText("0");

                    text_preferential.setText("￥" + total_money);
                }

            } else {
                // The points panel is still shown below, with this message in place of an amount.
                text_zhekou.setText("暂无积分可用");
            }

            linear_points.setVisibility(View.VISIBLE);
        } else {
            // Turning the switch off hides the panel and drops the points discount, leaving only
            // the coupon.
            linear_points.setVisibility(View.GONE);
            discount_point = 0;
            // Recomputes the totals with the coupon alone.
            if (YunsuanDouble.sub(YunsuanDouble.sub(total_money, preferential_money), discount_point) >= 0) {

                Log.d("test", "total_money:" + total_money + ",preferential_money:" + preferential_money + ",discount_point:" + discount_point);

                text_zhekou.setText("折扣: ￥" + discount_point + "元");//折扣多少钱
                text_total.setText("" + YunsuanDouble.sub(YunsuanDouble.sub(total_money, preferential_money), discount_point));//总结金额=总套餐额度-优惠金额-折扣的金额
                text_preferential.setText("￥" + YunsuanDouble.add(preferential_money, discount_point));

            } else {
                // The coupon alone still exceeds the price, so the discount shown is the full
                // price.
                text_zhekou.setText("折扣: ￥" + total_money + "元");//折扣多少钱

                text_total.setText("0");

                text_preferential.setText("￥" + total_money);
            }


        }


    }

    /**
     * 输入支付密码的回调
     *
     * @param pwd
     */
    @Override
    public void onInputFinish(String pwd) {
        // A null password is ignored. Otherwise the password fragment is closed before the payment
        // request starts.
        if (pwd != null) {
            if (fragment != null) {
                fragment.dismiss();
            }
            payMoney(pwd);
        }
    }

    /**
     * 支付金额
     */

    private void payMoney(final String pwd) {

        // The price sent is the text currently shown in `text_total`, so it must hold a plain
        // number such as "75.0" or "0". The computed amounts are not re-read here.
        final String pay_price = (String) text_total.getText();//获取金额

        double price = Double.valueOf(pay_price).doubleValue();
        final FormBody.Builder mBuilder = new FormBody.Builder();

        // The form carries the package id, the coupon id (0 when none), the shown price and, only
        // when `pwd` is not "0", the password.
        mBuilder.add("obj_id", taocan_id + "");//商品id


        Log.d("info", "taocan_id=============================" + taocan_id);
        Log.d("info", "id=============================" + coupon_id);
        mBuilder.add("coupon_id", coupon_id + "");
        Log.d("info", "支付金额=============================" + pay_price);
        mBuilder.add("pay_price", pay_price);
        if (!pwd.equals("0")) {//密码
            mBuilder.add("pay_pwd", pwd);
        }

        // Maps the checked option to a `pay_type` code: the first option sends 2, the second 1 and
        // the third 3.
        if (radio_button01.isChecked()) {//余额支付
            mBuilder.add("pay_type", "2");

        }
        if (radio_button02.isChecked()) {//编号支付
            mBuilder.add("pay_type", "1");


        }
        if (radio_button03.isChecked()) {//支付宝支付
            mBuilder.add("pay_type", "3");


        }

        Money_package money_package = Money_package.getInstance();

        // `points_state` is 1 only when the switch is on and the package has points. A switch that
        // is on with zero points still sends 0.
        if (switch_points.isChecked() == true && money_package.getPoints_value() > 0) {//积分开关           是否进行积分支付
            mBuilder.add("points_state", "1");

        } else {

            mBuilder.add("points_state", "0");
        }
        // The post runs on a worker thread and `HttpUtil` handles the reply. Case 2 of the handler
        // expects either an Alipay order string or a JSON object.
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpUtil.okhttpAsynchronousPost(HttpUtil.BUY_TAOCAN, mBuilder, mypowercard);
            }
        }).start();


    }

    /**
     * 微信授权的回调
     *
     * @param code
     */
    @Override
    public void callCode(String code) {
        // Receives the WeChat authorization code. A null code is ignored and nothing is retried.
        if (code != null) {
            sendAuthorize(code);
        }
    }

    /**
     * 微信后台授权
     *
     * @param code
     */

    private void sendAuthorize(final String code) {
        // Posts the code to the authorization endpoint. A reply goes to the handler as
        // `AUTHORIZE`, and a null reply shows a failure toast on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("code", code);
                String getStr = HttpUtil.okhttpPost(HttpUtil.WX_AUTHORIZE, formBuilder, Mypowercard.this);
                if (getStr != null) {
                    Message message = new Message();
                    message.what = AUTHORIZE;
                    message.obj = getStr;
                    handler.sendMessage(message);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Mypowercard.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Created on the main thread with the activity, so every message is handled there and can
     * touch the views.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case sdialog:
                    ssDialog();
                    break;
                case hdialog:
                    hDialog();
                    break;
                // Builds the card table from the card-list reply and preselects the first card.
                case 1:
                    String reseeage_info = (String) msg.obj;
                    Log.d("info", "我的套餐：" + reseeage_info);

                    List<HDCard> list = new ArrayList<>();
                    // Only a list is cards; an error reply such as the deposit prompt's is not.
                    if (reseeage_info != null && reseeage_info.startsWith("[")) {
                        list = (List) AutoInto.getInstanceEntity(reseeage_info, HDCard.class);
                    }

                    // The first three cards go in `tableRowTaocan`. From the fourth card on they
                    // go in `tableRowTaocan2`, which is replaced by a new row at indexes 6, 9 and
                    // so on.
                    TableRow tableRowTaocan = new TableRow(mypowercard);//足最大值A2,A5
                    TableRow tableRowTaocan2 = new TableRow(mypowercard);//足最大值A2
                    int row = 0;
                    if (list.size() != 0) {//顶行可放的数量
                        //列数
                        if (list.size() % 3 == 0) {//没余数
                            row = list.size() / 3;
                        } else {//有余数
                            row = list.size() / 3 ;
                        }

                        Log.d("info", "套餐卡计算：" + list.size() / 3);
                        for (int i = 0; i < list.size(); i++) {
                            HDCard hdCard = list.get(i);

                            // Each card is its own inflated cell. `t_title` and `t_number` are
                            // left pointing at the last card's views.
                            View vwrow = View.inflate(mypowercard, R.layout.tablelayout_taocan, null);//引入布局

                            t_title = (TextView) vwrow.findViewById(R.id.t_title);
                            t_number = (TextView) vwrow.findViewById(R.id.t_number);
                            t_title.setText(hdCard.getH_title());
                            t_number.setText("￥" + hdCard.getH_money() + "");

                            //设置多项时  选中第一个
                            final LinearLayout linear_taocan = (LinearLayout) vwrow.findViewById(R.id.linear_taocan);//点击事件

                            // The first card is highlighted and its price becomes `total_money`.
                            // If its remainder after discounts is 0 or less, the total shows 0.
                            if (i == 0) {
                                t_title.setTextColor(getResources().getColor(R.color.black));
                                t_number.setTextColor(getResources().getColor(R.color.red));
                                total_money = hdCard.getH_money();
                                taocan_id = hdCard.getId();
                                // Example: a first card of 100, a coupon of 20 and no points give
                                // d = 80 and d1 = 20.
                                Double d= YunsuanDouble.sub(YunsuanDouble.sub(total_money, preferential_money), discount_point);
                                Double d1=YunsuanDouble.add(preferential_money, discount_point);

                                linear_taocan.setBackground(getResources().getDrawable(R.drawable.mycard_taocan_checked));

                                if (d> 0) {
                                    text_total.setText(""   +d );
                                    text_preferential.setText("￥" + d1);
                                } else {
                                    text_total.setText("0");
                                    text_preferential.setText("￥" + total_money);

                                }
                            }

                            // Example with 7 cards: indexes 0–2 fill the first row, 3–5 the
                            // second, and index 6 starts a third row.
                            if (i > 2) {
                                if (i > 5 && i % 3 == 0) {//第7个起每3个换一行
                                    tableRowTaocan2 = new TableRow(mypowercard);
                                }
                                tableRowTaocan2.addView(vwrow);//一行的条目必须为3
                                tableRowTaocan2.setPadding(0, 0, 0, 20);//设置行下距离
                            } else {
                                tableRowTaocan.addView(vwrow);//一行的条目必须为3
                                tableRowTaocan.setPadding(0, 0, 0, 20);//设置行下距离
                            }


                            // Each row is added to the table once, when it is full or holds the
                            // last card. With 6 cards, the rows are added at i = 2 and i = 5.
                            if (list.size() % 3 == 0) {
                                if (i == 2) {
                                    table_taocan.addView(tableRowTaocan);
                                } else if (i % 3 == 2) {
                                    table_taocan.addView(tableRowTaocan2);
                                }
                            } else {
                                // Fewer than three cards: the single row is added after the last
                                // card.
                                if (( (list.size() / 3) + 1)== 1) {//1行
                                    if (i == list.size() - 1) {
                                        table_taocan.addView(tableRowTaocan);
                                    }
                                } else {//2行及以上

                                    // Example with 7 cards: the first row is added at i = 2, the
                                    // second at i = 5, and the third at i = 6 because it holds the
                                    // last card.
                                    if (i == 2) {
                                        table_taocan.addView(tableRowTaocan);
                                    }
                                    if (i == list.size() - 1 || (i > 2 && i % 3 == 2)) {
                                        table_taocan.addView(tableRowTaocan2);

                                    }
                                }
                            }
                            //点击监听

                            linear_taocan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //所有设置色彩

                                    for (int j = 0; j < table_taocan.getChildCount(); j++) {
                                        // Clicking a card first resets every cell in every row to
                                        // the unselected look, then highlights this one. This
                                        // keeps only one card marked.
                                        TableRow tableRow = (TableRow) table_taocan.getChildAt(j);
                                        for (int ii = 0; ii < tableRow.getChildCount(); ii++) {
                                            View view = tableRow.getChildAt(ii);
                                            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear_taocan);//点击事件
                                            linearLayout.setBackground(getResources().getDrawable(R.drawable.mycard_taocan));
                                            TextView textView_title = (TextView) linearLayout.findViewById(R.id.t_title);
                                            TextView textView_number = (TextView) linearLayout.findViewById(R.id.t_number);
                                            textView_title.setTextColor(getResources().getColor(R.color.black));
                                            textView_number.setTextColor(getResources().getColor(R.color.checked_money_color));
                                        }
                                    }

                                    //颜色改变
                                    linear_taocan.setBackground(getResources().getDrawable(R.drawable.mycard_taocan_checked));
                                    TextView textView_title = (TextView) linear_taocan.findViewById(R.id.t_title);
                                    TextView textView_number = (TextView) linear_taocan.findViewById(R.id.t_number);
                                    textView_number.setTextColor(getResources().getColor(R.color.red));
                                    textView_title.setTextColor(getResources().getColor(R.color.black));

                                    //金额改变
                                    //套餐id赋值
                                    taocan_id = hdCard.getId();

                                    // The clicked card's price replaces `total_money` and its id
                                    // becomes `taocan_id`. The coupon and points discount are kept
                                    // and the totals recomputed. Example: a card of 50 with a
                                    // coupon of 60 shows 0 and 50 off.
                                    if (YunsuanDouble.sub(YunsuanDouble.sub(hdCard.getH_money(), preferential_money), discount_point) >= 0) {
                                        total_money = hdCard.getH_money();
                                        //总计
                                        text_total.setText(""   + YunsuanDouble.sub(YunsuanDouble.sub(hdCard.getH_money(), preferential_money), discount_point));
                                        text_zhekou.setText("折扣: ￥" + discount_point + "元");//折扣多少钱
                                        text_total.setText(""   + YunsuanDouble.sub(YunsuanDouble.sub(hdCard.getH_money(), preferential_money), discount_point));
                                        text_preferential.setText("￥" + YunsuanDouble.add(preferential_money, discount_point));
                                        Log.d("info", "小于0,优惠券==" + preferential_money);
                                    } else {
                                        // The discounts exceed this card's price, so the total is
                                        // clamped to 0.
                                        Log.d("info", "小于0,优惠券==" + preferential_money);

                                        total_money = hdCard.getH_money();
                                        Money_package money_package = Money_package.getInstance();

                                        text_zhekou.setText("折扣: ￥" + discount_point + "元");//折扣多少钱

                                        text_total.setText("0");
                                        text_preferential.setText("￥" + total_money);
                                    }

                                }
                            });

                        }
                    }

                    break;
                // Handles the purchase reply. With the third payment option checked, the reply is
                // an Alipay order string. Otherwise it is parsed as JSON.
                case 2://支付完成的回调
                    String str = (String) msg.obj;

                    if (radio_button03.isChecked()) {//支付宝支付
                        aliPayData(str);
                        return;
                    }

                    Log.d("info", "微信支付返回信息==" + str);
                    try {
                        // The keys are checked independently, so one reply can show a dialog, a
                        // toast, start WeChat pay and start authorization in any combination.
                        JSONObject json_prouduct = new JSONObject(str);
                        if (json_prouduct.has("info")) {
                            new CustomDialog.Builder(mypowercard)
                                    .setTitle("系统提示")
                                    .setMessage(json_prouduct.getString("info"))
                                    .setPositionButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();

                            // On success the coupon is cleared and the points switch is turned
                            // off. Turning it off runs `onCheckedChanged`, which hides the points
                            // panel and recomputes the totals with the cleared amounts.
                            if (json_prouduct.getString("info").equals("支付成功")) {
                                preferential_money = 0;
                                coupon_id = 0;
                                text_preferential.setText("￥0.00");
                                text_total.setText(total_money + "");
                                coupon_title.setText("立即使用");
                                switch_points.setChecked(false);
                                discount_point=0;
                            }

                        }
                        if (json_prouduct.has("tag")) {
                            if (json_prouduct.getString("tag").equals("error")) {//验证错误
                                Toast.makeText(Mypowercard.this, "支付失败", Toast.LENGTH_LONG).show();
                            }
                        }
                        // A reply carrying `timeStamp` is a WeChat prepay order. Its fields are
                        // copied into `APPPayReq` and then into the SDK's `PayReq`.
                        if (json_prouduct.has("timeStamp")) {

                            APPPayReq req = new APPPayReq();

                            if (json_prouduct.has("timeStamp")) {
                                req.setTimestamp(json_prouduct.getString("timeStamp"));
                            }
                            if (json_prouduct.has("paySign")) {
                                req.setSign(json_prouduct.getString("paySign"));
                            }
                            if (json_prouduct.has("appid")) {
                                req.setAppid(json_prouduct.getString("appid"));
                            }
                            if (json_prouduct.has("nonceStr")) {
                                req.setNoncestr(json_prouduct.getString("nonceStr"));
                            }
                            if (json_prouduct.has("package")) {
                                String str_package = json_prouduct.getString("package");// "package": "prepay_id=..."
                                // Removes the 10-character "prepay_id=" prefix and keeps only the
                                // id.
                                req.setPrepayid(str_package.substring(10));
                            }
                            if (json_prouduct.has("partnerId")) {
                                req.setPartnerid(json_prouduct.getString("partnerId"));
                            }

                            // The API must be created and registered with the app id before
                            // `sendReq`.
                            api = WXAPIFactory.createWXAPI(Mypowercard.this, "WX_APP_ID_PLACEHOLDER");

                            api.registerApp("WX_APP_ID_PLACEHOLDER");

                            PayReq request = new PayReq();
                            request.appId = req.getAppid();
                            request.partnerId = req.getPartnerid();
                            request.prepayId = req.getPrepayid();//预支付订单   --
                            request.packageValue = "Sign=" + req.getPrepayid();
                            request.nonceStr = req.getNoncestr();
                            request.timeStamp = req.getTimestamp();
                            request.sign = "MD5";
                            api.sendReq(request);
                            Log.d("info", req.toString());

                        }
                        // An unauthorized reply starts WeChat login. The code it returns reaches
                        // `callCode`, and the payment is retried after the server accepts it.
                        if (json_prouduct.has("tag")) {
                            if (json_prouduct.getString("tag").equals("unauthorized")) {
                                WXauthorize.initWX(Mypowercard.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // Handles the remaining-time reply; `limittimes` holds the remaining time in
                // milliseconds.
                case 3:        //请求剩余时间
                    String res = (String) msg.obj;
                    Log.d("info", "剩余可用时间：" + res);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.has("limittimes")) {
                            long time = jsonObject.getLong("limittimes");   //获取剩余毫秒数
                            // A value of 0 starts no timer, and if the key is missing nothing
                            // happens either.
                            if (time != 0) {
                                countDown(time);//调用倒计时方法
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 8:
                    Log.d("info", "支付宝返回结果：" + msg.obj.toString());
                    // The map comes from `aliPayData` (`SDK_ALI_PAY_FLAG`, which equals 8).
                    // `PayResult` reads the status from it.
                    Map<String, String> resultMap = (Map<String, String>) msg.obj;
                    PayResult payResult = new PayResult(resultMap);
                    //支付结果处理
                    Log.d("info", "支付宝支付结果：" + payResult.getResult());

                    // Only the status is checked here: 9000 shows success, 6001 shows the cancel
                    // text, and anything else shows failure. The status does not change any
                    // amounts.
                    String resultStatus = payResult.getResultStatus();
                    String resultText = "支付失败";
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        resultText = "支付成功";
                    } else if ("6001".equals(resultStatus)) {
                        resultText = "您取消了支付";
                    }

                    Toast.makeText(Mypowercard.this, resultText, Toast.LENGTH_LONG).show();

                    break;
                // Handles the authorization reply. Success resends the order without a password.
                // Any other tag shows the server's info text, and a reply with no tag does
                // nothing.
                case AUTHORIZE:
                    String get_str = (String) msg.obj;
                    try {
                        JSONObject json_object = new JSONObject(get_str);
                        if (json_object.has("tag")) {
                            if (json_object.getString("tag").equals("success")) {//获取成功，重新走一遍流程
                                payMoney("0");
                            } else {
                                Toast.makeText(Mypowercard.this, json_object.getString("info"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    //------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------
//---------------------------------------------------------------生命周期-------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }


    @Override
    protected void onResume() {
        // Refreshes the remaining time each time the screen comes back to the foreground,
        // restarting the countdown.
        super.onResume();
        networkRequest();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    //------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------
//---------------------------------------------------------------圆球-------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void showDialog() {
        // `showDialog` and `destroyDialog` may be called from worker threads, so they only post a
        // message and the dialog is touched on the main thread.
        Message m = Message.obtain();
        m.what = sdialog;
        handler.sendMessage(m);
    }

    @Override
    public void destroyDialog() {
        Message m = Message.obtain();
        m.what = hdialog;
        handler.sendMessage(m);
    }

    /**
     * The dialog is built once and reused. It is not shown while the activity is finishing.
     */
    public void ssDialog() {
        if (mLoadingDialog == null)
            mLoadingDialog = LoadingDialog.showDialog(Mypowercard.this);
        if (!isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void hDialog() {
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared so a later instance does not reuse a dialog tied to this
        // one.
        super.onDestroy();
        if (mLoadingDialog != null)
            mLoadingDialog = null;
    }

}
