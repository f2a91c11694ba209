/*
 * Wallet screen. On creation it loads the user's detail record, the power-card days and the coupon
 * list on worker threads, and onResume reloads the first two each time the screen comes back to
 * the front. Each worker posts the raw reply to handler, which parses it on the main thread, fills
 * the balance, deposit, days and coupon labels, and copies balance, deposit and points into the
 * shared Money_package singleton. Buttons open other screens, passing the stored card time and
 * coupon list along. The refund button asks for confirmation, posts a refund request and reports
 * the server's answer in a dialog.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.Coupon;
import com.valrevia.PMTAndroid.entity.Money_package;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.MoneyPackage;
import com.valrevia.PMTAndroid.util.YunsuanDouble;
import com.valrevia.PMTAndroid.utils.MenuStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class money_package extends AppCompatActivity implements View.OnClickListener {
    private static final int QUERY_MONEY_PACKAGE = 1;//查询充值余额详情
    private static final int QUERY_CARD_DAYS = 2;//查询换电卡的天数；
    private static final int SET_COUPON_COUNT = 3;//设置优惠券的数量
    /**
     * Plays the same role as the static codes above; its value must stay distinct from 1 to 3 so
     * that handleMessage picks the right case.
     */
    private final int RETURN_DEPOSIT = 4;//退押金
    /**
     * Static reference shared across instances; ssDialog creates it on first use, and onDestroy
     * drops it.
     */
    private static LoadingDialog mLoadingDialog;
    private TextView topback_text;
    private ImageView img_back;
    private TextView text_hd_day;//换电卡时间
    /**
     * Starts empty and is set only when the days reply yields a non-empty string, so screens
     * opened before that receive an empty time extra.
     */
    private String HDCard_time = "";
    /**
     * Replaced as a whole by the coupon worker thread with the parsed Coupon entities, and read by
     * the coupon and power-card buttons; until that reply arrives it is this empty list.
     */
    private List<Object> objectList = new ArrayList<>();
    private Button but_tk, but_tx;
    private TextView text_balance,//用户余额
            text_points,//积分
            coupon_sheet,//优惠券数量
            text_yajin;//押金
    private Button but_huandianCard, //换电卡
            but_coupon, //优惠券
            but_invest, //充值
            but_balance, //余额
            but_mycard, //我的套餐
            but_manager;
    private LinearLayout yajin, linear_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//隐藏标题栏
        setContentView(R.layout.page003);
        init();
        networkRequest();
    }

    private void init() {
        MenuStyle.setBar(this);
        img_back = (ImageView) findViewById(R.id.img_back);
        topback_text = (TextView) findViewById(R.id.topback_text);
        img_back.setOnClickListener(this);
        topback_text.setText("我的钱包");
        yajin = (LinearLayout) findViewById(R.id.yajin);
        yajin.setOnClickListener(this);


        text_yajin = (TextView) findViewById(R.id.text_yajin);
        text_balance = (TextView) findViewById(R.id.text_balance);
        text_hd_day = (TextView) findViewById(R.id.text_hd_day);
        coupon_sheet = (TextView) findViewById(R.id.coupon_sheet);

        but_huandianCard = (Button) findViewById(R.id.but_huandianCard);
        but_coupon = (Button) findViewById(R.id.but_coupon);
        but_invest = (Button) findViewById(R.id.but_invest);
        but_balance = (Button) findViewById(R.id.but_balance);
        but_mycard = (Button) findViewById(R.id.but_mycard);
        but_manager = (Button) findViewById(R.id.but_manager);
        but_huandianCard.setOnClickListener(this);
        but_coupon.setOnClickListener(this);
        but_invest.setOnClickListener(this);
        but_balance.setOnClickListener(this);
        but_mycard.setOnClickListener(this);
        but_manager.setOnClickListener(this);
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        linear_top.setOnClickListener(this);
        but_tk = (Button) findViewById(R.id.but_tk);
        but_tx = (Button) findViewById(R.id.but_tx);
        but_tk.setOnClickListener(this);
        but_tx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_tx:
                Toast.makeText(this, "暂不可提现", Toast.LENGTH_LONG).show();
                break;
            // Reads the deposit that the last detail reply stored in the Money_package singleton;
            // a value of 0 means there is no deposit on record, and no request is sent. Otherwise
            // the user must confirm in a dialog before the refund is posted.
            case R.id.but_tk:
                //退押金
                if (Money_package.getInstance().getDeposit_value() == 0) {
                    Toast.makeText(this, "您未缴纳押金", Toast.LENGTH_LONG).show();
                } else {
                    new CustomDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("确定要退押金吗？")
                            .setPositionButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The refund post carries an empty form body, and
                                            // HttpUtil.okhttpPost gets this activity as its
                                            // context. A null reply cannot go through the
                                            // handler's JSON path, so it is reported with a Toast
                                            // via runOnUiThread, because Toasts must be shown from
                                            // the main thread.
                                            FormBody.Builder builder = new FormBody.Builder();//添加body的内容
                                            String response = HttpUtil.okhttpPost(HttpUtil.RETURN_DEPOSIT, builder, money_package.this);
                                            Log.d("info", "退押金" + response);
                                            if (response != null) {
                                                Message message = new Message();
                                                message.obj = response;
                                                message.what = RETURN_DEPOSIT;
                                                handler.sendMessage(message);
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(money_package.this, "响应失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }

                break;
            //调转到押金界面
            case R.id.yajin:
                startActivity(new Intent(this, YajinActivity.class));
                break;
            //返回上一级
            case R.id.img_back:
                finish();
                break;
            case R.id.linear_top:
                startActivity(new Intent(this, Money_Manage.class));
                break;
            //余额明细
            case R.id.but_balance:
                startActivity(new Intent(this, detail_balance.class));
                break;
            //充值界面
            case R.id.but_invest:
                startActivity(new Intent(this, balance.class));
                break;
            case R.id.but_manager:
                startActivity(new Intent(this, Money_Manage.class));
                break;
            //我的套餐
            case R.id.but_mycard:
                Intent intent1 = new Intent(this, MytaocanActivity.class);
                // The activity extra tells MytaocanActivity that this screen, "money_package",
                // opened it.
                intent1.putExtra("activity", "money_package");
                startActivity(intent1);
                break;
            case R.id.but_coupon:
                // Passes the card time and the coupon list as extras; if tapped before the replies
                // arrive, these are still the empty initial values.
                Intent intent = new Intent();
                intent.setClass(money_package.this, Mycoupon.class);
                intent.putExtra("time", HDCard_time);
                intent.putExtra("coupon", (Serializable) objectList);
                startActivity(intent);
                break;
            case R.id.but_huandianCard:
                // Sends the same extras as the coupon button, plus activity_type 1.
                Intent intent2 = new Intent(money_package.this, Mypowercard.class);
                intent2.putExtra("time", HDCard_time);
                intent2.putExtra("coupon", (Serializable) objectList);
                intent2.putExtra("activity_type", 1);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    //网络数据请求;
    private void networkRequest() {
        // Runs the detail and days queries one after the other on the same thread, so the days
        // request waits for the detail reply. A detail body that does not begin with {"id is
        // dropped without any message, while the days body is passed on whenever it is non-null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String share = HttpUtil.okhttpGet(HttpUtil.QUERY_USER_DETAIL, money_package.this);
                String days = HttpUtil.okhttpGet(HttpUtil.QUERY_DAYS, money_package.this);
                Log.d("info", "qianbao=======" + share);
                if (share != null) {
                    if (share.startsWith("{\"id")) {
                        Message message = new Message();
                        message.what = QUERY_MONEY_PACKAGE;
                        message.obj = share;
                        handler.sendMessage(message);
                    }
                }
                if (days != null) {
                    Message message = new Message();
                    message.what = QUERY_CARD_DAYS;
                    message.obj = days;
                    handler.sendMessage(message);
                }

            }
        }).start();
        // The coupon query runs on its own thread alongside the first one. Only a body starting
        // with [{, a non-empty array of objects, is parsed; an empty array or any other body
        // leaves objectList and the count label unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpUtil.okhttpGet(HttpUtil.QUERY_COUPON, money_package.this);
                Log.d("info", "优惠券：" + response);
                if (response != null) {
                    if (response.startsWith("[{")) {
                        try {
                            JSONArray couponArray = new JSONArray(response);
                            for (int i = 0; i < couponArray.length(); i++) {
                                JSONObject couponObject = couponArray.getJSONObject(i);
                                // Adds an image path to each coupon that has a c_id before
                                // mapping: c_id 7 gives DOWN_LOAD_IMAGE + "/7/bg.jpeg". Coupons
                                // without a c_id get no path.
                                if (couponObject.has("c_id")) {
                                    couponObject.put("path", HttpUtil.DOWN_LOAD_IMAGE + "/" + couponObject.getString("c_id") + "/bg.jpeg");
                                }
                            }
                            // AutoInto maps the amended array rather than the raw response, so the
                            // added path fields reach the Coupon entities; if parsing throws,
                            // objectList keeps its earlier contents.
                            objectList = AutoInto.getInstanceEntity(couponArray.toString(), Coupon.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The count is boxed into msg.obj as an Integer and unboxed in
                        // SET_COUPON_COUNT; with zero coupons nothing is sent, so the label keeps
                        // its layout text.
                        if (objectList.size() != 0) {
                            Message message = new Message();
                            message.obj = objectList.size();
                            message.what = SET_COUPON_COUNT;
                            handler.sendMessage(message);
                        }
                    }

                }
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("info", "刷新页面");

        // Reloads balance, deposit and days every time the screen comes to the front, for example
        // after returning from the recharge or deposit screens, so the labels and the singleton
        // follow changes made there. On first start this runs right after onCreate, so these two
        // queries are sent twice then; the coupon list is not reloaded here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String share = HttpUtil.okhttpGet(HttpUtil.QUERY_USER_DETAIL, money_package.this);
                String days = HttpUtil.okhttpGet(HttpUtil.QUERY_DAYS, money_package.this);
                if (share != null) {
                    if (share.startsWith("{\"id")) {
                        Message message = new Message();
                        message.what = QUERY_MONEY_PACKAGE;
                        message.obj = share;
                        handler.sendMessage(message);
                    }
                }
                if (days != null) {
                    Message message = new Message();
                    message.what = QUERY_CARD_DAYS;
                    message.obj = days;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("info", "package:" + "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("info", "package:" + "onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("info", "package:" + "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so a later instance creates its own dialog; a dialog still
        // showing is not dismissed here.
        if (mLoadingDialog != null) {
            mLoadingDialog = null;
        }
        Log.d("info", "package:" + "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("info", "package:" + "onPause");
    }

    /**
     * Built on the main thread along with the activity, so every case runs there and may update
     * views. msg.obj holds a reply string in every case except SET_COUPON_COUNT, where it holds an
     * Integer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_MONEY_PACKAGE://刷新的页面
                    String json_value = (String) msg.obj;
                    Log.d("info", "刷新的页面=========" + "钱包=========" + json_value);
                    try {
                        JSONObject dataJson = new JSONObject(json_value);
                        Money_package money_package = Money_package.getInstance();
                        if (dataJson.has("balance")) {//余额的设定
                            // The balance is formatted by YunsuanDouble.RDF, then the same string
                            // is both shown and parsed back into the singleton, so the label and
                            // the stored balance agree.
                            String pick_value = YunsuanDouble.RDF(dataJson.getDouble("balance"));
                            text_balance.setText(pick_value);
                            money_package.setBalance(Double.parseDouble(pick_value));
                        }
                        if (dataJson.has("deposit_value")) {//押金设定
                            // A zero deposit shows the yajin row, which opens YajinActivity when
                            // tapped; any other value hides it. The label shows the deposit string
                            // as sent, while the singleton stores it as a double for the refund
                            // check.
                            if (dataJson.getDouble("deposit_value") == 0) {
                                yajin.setVisibility(View.VISIBLE);
                            } else {
                                yajin.setVisibility(View.GONE);
                            }
                            text_yajin.setText(dataJson.getString("deposit_value"));
                            money_package.setDeposit_value(dataJson.getDouble("deposit_value"));
                        }
                        if (dataJson.has("points_value")) {
                            //积分
                            money_package.setPoints_value(dataJson.getInt("points_value"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case QUERY_CARD_DAYS:
                    // MoneyPackage.countDay turns the raw days reply into display text; an empty
                    // result leaves the label and HDCard_time as they were.
                    String day = MoneyPackage.countDay((String) msg.obj);
                    if (!day.equals("")) {
                        text_hd_day.setText(day);
                        HDCard_time = day;
                    }
                    break;
                case SET_COUPON_COUNT:
                    int coupon_count = (int) msg.obj;
                    // For example, 3 coupons reads as "3张".
                    coupon_sheet.setText(coupon_count + "张");
                    break;
                case RETURN_DEPOSIT:
                    String info = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                // A reply without a tag shows nothing. The tag "error" is passed to showDialog as
                // error, and every other tag is passed as success.
                if (jsonObject.has("tag")){
                    if (jsonObject.getString("tag").equals("error")) {
                        showDialog(jsonObject.getString("info"),"error");
                    }else {
                        showDialog(jsonObject.getString("info"),"success");
                    }
                }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the "success" tag closes the screen on confirm. The dialog has a single button. A reply
     * that comes after the user left the screen shows nothing, as there is no window left for it.
     */
    private void showDialog(String info, final String tag){
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new CustomDialog.Builder(this)
                .setTitle("提示")
                .setMessage(info)
                .setPositionButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (tag.equals("success")){
                            finish();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Creates the loading dialog only when no reference is stored, and shows it only while the
     * activity is not finishing.
     */
    public void ssDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!this.isFinishing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Dismisses the dialog if one was created; the reference is kept so ssDialog can reuse it.
     */
    public void hDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
