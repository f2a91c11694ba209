/*
 * Top-up screen. A click posts the typed amount and the checked payment type to the charge
 * endpoint on a worker thread, and the reply comes back to handler as a PAY message. The handler
 * splits replies three ways. A body starting with alipay_root_cert_sn is passed to the Alipay SDK.
 * Any other body is JSON that may carry a message to show, WeChat prepay fields that launch WeChat
 * Pay, or an unauthorized tag that starts WeChat authorisation. The authorisation code returns
 * through callCode and is posted to the server; a success reply calls pay again with the saved
 * amount. Alipay's result returns as SDK_ALI_PAY_FLAG.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallCode;
import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.weixinAlert.WXauthorize;
import com.valrevia.PMTAndroid.wxapi.bean.APPPayReq;
import com.valrevia.PMTAndroid.zfb.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额充值界面：输入金额，微信或支付宝支付
 */
public class balance extends AppCompatActivity implements View.OnClickListener, CallCode {
    /**
     * Distinct what codes shared by the worker threads and handler.
     */
    private static final int PAY = 2;
    private static final int AUTHORIZE = 3;
    private static final int SDK_ALI_PAY_FLAG = 5;
    private TextView topback_text;
    private ImageView img_back;
    private EditText edit_money;
    private Button zhifu;
    private RadioButton radio_wx, radio_zfb;
    /**
     * Saved on each click, so that pay() rerun after authorisation sends the same amount.
     */
    private String money = "";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_balance);
        init();
    }

    /**
     * Built while the activity is constructed, so the parsing and UI work below run on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PAY:
                    String s = (String) msg.obj;
                    // An Alipay order string is not JSON, so it is recognised by its prefix before
                    // any JSON parsing.
                    if (s.startsWith("alipay_root_cert_sn")) {
                        aliPayData(s);
                    } else {
                        try {
                            JSONObject object = new JSONObject(s);
                            // info, timeStamp and tag are checked separately, so one reply can
                            // show a dialog and also start a payment or authorisation.
                            if (object.has("info")) {
                                new CustomDialog.Builder(balance.this)
                                        .setTitle("系统提示")
                                        .setMessage(object.getString("info"))
                                        .setPositionButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }
                            if (object.has("timeStamp")) {
                                APPPayReq appPayReq = new APPPayReq();
                                appPayReq.setTimestamp(object.getString("timeStamp"));
                                appPayReq.setSign(object.getString("paySign"));
                                appPayReq.setAppid(object.getString("appid"));
                                appPayReq.setNoncestr(object.getString("nonceStr"));
                                // Takes the package value from its eleventh character on as the
                                // prepay id. Both prepayId and packageValue below use it.
                                appPayReq.setPrepayid(object.getString("package").substring(10));
                                appPayReq.setPartnerid(object.getString("partnerId"));

                                api = WXAPIFactory.createWXAPI(balance.this, "WX_APP_ID_PLACEHOLDER");
                                api.registerApp("WX_APP_ID_PLACEHOLDER");
                                PayReq request = new PayReq();
                                request.appId = appPayReq.getAppid();
                                request.partnerId = appPayReq.getPartnerid();
                                request.prepayId = appPayReq.getPrepayid();
                                request.packageValue = "Sign=" + appPayReq.getPrepayid();
                                request.nonceStr = appPayReq.getNoncestr();
                                request.timeStamp = appPayReq.getTimestamp();
                                request.sign = "MD5";
                                api.sendReq(request);
                                Log.d("info", appPayReq.toString());
                            }
                            // 未授权时先进行微信授权，授权码在 callCode 中返回
                            if (object.has("tag") && object.getString("tag").equals("unauthorized")) {
                                WXauthorize.initWX(balance.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case AUTHORIZE:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // A success tag repeats the charge request. Any other tag shows info as a
                        // toast. A reply with no tag does nothing.
                        if (jsonObject.has("tag")) {
                            if (jsonObject.getString("tag").equals("success")) {
                                pay();
                            } else {
                                Toast.makeText(balance.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SDK_ALI_PAY_FLAG:
                    // obj is the map returned by payV2, from which PayResult reads the status.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    String sstatus;
                    // 9000 支付成功，6001 用户取消
                    if (TextUtils.equals(resultStatus, "9000")) {
                        sstatus = "支付成功";
                    } else if ("6001".equals(resultStatus)) {
                        sstatus = "您取消了支付";
                    } else {
                        sstatus = "支付失败";
                    }
                    Toast.makeText(balance.this, sstatus, Toast.LENGTH_LONG).show();
                    // Only success closes the screen. Cancel or failure keeps it open for another
                    // try.
                    if (sstatus.equals("支付成功")) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    void init() {
        MenuStyle.setBar(this);
        img_back = (ImageView) findViewById(R.id.img_back);
        topback_text = (TextView) findViewById(R.id.topback_text);
        topback_text.setText("余额充值");
        img_back.setOnClickListener(this);
        edit_money = (EditText) findViewById(R.id.edit_money);
        radio_wx = (RadioButton) findViewById(R.id.radio_wx);
        radio_zfb = (RadioButton) findViewById(R.id.radio_zfb);
        zhifu = (Button) findViewById(R.id.zhifu);
        zhifu.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.zhifu:
                // Only trimmed here, so an empty field is still posted as an empty pay_price.
                money = edit_money.getText().toString().trim();
                pay();
                break;
        }
    }

    @Override
    public void callCode(String code) {
        // A null code is ignored, and no charge is retried.
        if (code != null) {
            sendAuthorize(code);
        }
    }

    private void sendAuthorize(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("code", code);
                String response = HttpUtil.okhttpPost(HttpUtil.WX_AUTHORIZE, builder, balance.this);
                // A null response means the request failed. The toast goes through runOnUiThread
                // because this is the worker thread.
                if (response != null) {
                    Message message = new Message();
                    message.what = AUTHORIZE;
                    message.obj = response;
                    handler.sendMessage(message);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(balance.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 充值：pay_type 1 微信，3 支付宝
     */
    private void pay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("pay_price", money);
                // If neither radio is checked, the form is sent without pay_type.
                if (radio_wx.isChecked()) {
                    builder.add("pay_type", "1");
                } else if (radio_zfb.isChecked()) {
                    builder.add("pay_type", "3");
                }
                // A null response shows a toast on the UI thread. Anything else goes to handler as
                // PAY.
                String response = HttpUtil.okhttpPost(HttpUtil.BALANCE_CHARGE, builder, balance.this);
                if (response != null) {
                    Message message = new Message();
                    message.what = PAY;
                    message.obj = response;
                    handler.sendMessage(message);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(balance.this, "响应失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * payV2 会阻塞到支付宝结束，放在子线程中
     */
    public void aliPayData(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(balance.this);
                // The true flag asks the SDK to show its loading UI. The returned map holds the
                // resultStatus read in the handler.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_ALI_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
