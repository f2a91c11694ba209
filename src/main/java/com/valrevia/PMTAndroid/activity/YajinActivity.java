/*
 * Lets the user pay a deposit by WeChat Pay or Alipay. init fetches the deposit amount on a worker
 * thread and hands it to handler, which stores it in yajin for the pay button. onClick confirms
 * and calls WXpay, whose server reply comes back through handler as message 2. That reply is
 * routed to Alipay's PayTask, to a WeChat PayReq, or to WeChat authorization, whose code returns
 * through callCode and sendAuthorize; a successful authorization reply on handlers runs WXpay
 * again. Each resume re-queries the user's details and closes the screen once a positive deposit
 * is on record, and worker threads reach the views only by posting Messages to the two main-thread
 * handlers.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallCode;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.User;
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

public class YajinActivity extends AppCompatActivity implements View.OnClickListener, CallCode, CallDialog {
    /**
     * Message codes for handler; 5 and 6 stay clear of 1, 2, sdialog (3) and hdialog (4), so every
     * case label in that one switch is distinct.
     */
    private static final int SDK_ALI_PAY_FLAG=5;
    private static final int QUERY_MONEY_PACKAGE=6;
    private TextView topback_text;
    private ImageView img_back;
    private Button zhifu;
    private RadioButton radio_wx,radio_zfb;
    private TextView text_total;
    private TextView yajin_value;
    /**
     * Shared user object; the deposit amount from the query reply is written into it.
     */
    private User user = User.getInstance();
    /**
     * Deposit amount as text, taken from the server's d_value; it stays empty until that reply
     * arrives, onClick refuses to pay while it is empty, and WXpay sends it unchanged as
     * pay_price.
     */
    private String yajin = "";
    private IWXAPI api;
    /**
     * Used only on handlers, so sharing the value 3 with sdialog, which is handled by handler,
     * causes no clash.
     */
    private static final int AUTHORIZE = 3;
    private static final int sdialog = 3;
    private static final int hdialog = 4;
    /**
     * Static, so one loading dialog reference is shared by all instances; ssDialog creates it
     * lazily and onDestroy clears it.
     */
    private static LoadingDialog mLoadingDialog;
    /**
     * Receives only the reply to sendAuthorize. A JSON reply whose tag is success sends the
     * payment request again through WXpay; any other tag shows its info text, and a reply without
     * tag or that is not JSON is only logged.
     */
    public Handler handlers = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case AUTHORIZE:
                    String response = (String) msg.obj;
                    Log.d("info", "response===code===" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("tag")) {
                            if (jsonObject.getString("tag").equals("success")) {

                                WXpay();
                            } else {
                                Toast.makeText(YajinActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_yajin);
        init();


    }

    /**
     * Main-thread handler for every background reply of this screen except authorization, plus the
     * loading-dialog show and hide requests coming from CallDialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reply of queryPackage: a deposit_value above zero means a deposit is already
                // held, so the screen closes; zero, a negative value or a missing key leaves it
                // open.
                case QUERY_MONEY_PACKAGE:
                    String detailresponse=(String)msg.obj;
                    try {
                    JSONObject detail=new JSONObject(detailresponse);
                    if (detail.has("deposit_value")){
                        double dep=detail.getDouble("deposit_value");
                        if (dep>0.0){
                            finish();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }


                    break;
                // Reply of the deposit query from init. One d_value feeds the user object, both
                // labels and yajin; e.g. d_value 99 shows 总计 ￥99.0 and 99.0元押金, while yajin holds
                // the text "99" for pay_price.
                case 1:

                    try {
                        String s = (String) msg.obj;

                        JSONObject object = new JSONObject(s);

                        if (object.has("d_value")) {
                            user.setD_value(object.getDouble("d_value"));
                            text_total.setText("总计 ￥" + object.getDouble("d_value"));
                            yajin = object.getString("d_value");
                            yajin_value.setText(object.getDouble("d_value")+"元押金");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Reply of WXpay. An Alipay order string is recognized by its leading
                    // alipay_root_cert_sn and handed to the Alipay SDK. Anything else is parsed as
                    // JSON and checked for info, timeStamp and tag independently, so one reply can
                    // trigger more than one branch.
                    String s = (String) msg.obj;
                    if (s.startsWith("alipay_root_cert_sn")){
                       aliPayData(s);
                    }else{
                    try {
                        JSONObject object = new JSONObject(s);
                        // Any info text is shown in a dialog; only the exact text 支付成功 also toasts
                        // and closes the screen.
                        if (object.has("info")){
                            new CustomDialog.Builder(YajinActivity.this)
                                    .setTitle("系统提示")
                                    .setMessage(object.getString("info"))
                                    .setPositionButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    }).create().show();

                            if (object.getString("info").equals("支付成功")){
                                Toast.makeText(YajinActivity.this, object.getString("info"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                        // timeStamp marks a WeChat prepay order; its fields are copied into
                        // APPPayReq, and keys missing from the reply leave that field unset.
                        if (object.has("timeStamp")) {
                            APPPayReq appPayReq = new APPPayReq();
                            if (object.has("timeStamp")) {
                                appPayReq.setTimestamp(object.getString("timeStamp"));
                            }
                            if (object.has("paySign")) {
                                appPayReq.setSign(object.getString("paySign"));
                            }
                            if (object.has("appid")) {
                                appPayReq.setAppid(object.getString("appid"));
                            }
                            if (object.has("nonceStr")) {
                                appPayReq.setNoncestr(object.getString("nonceStr"));
                            }
                            if (object.has("package")) {
                                String pakage = object.getString("package");
                                // Drops the first ten characters of package; e.g. prepay_id=abc
                                // becomes abc, which is used as prepayId and again after Sign=
                                // below.
                                appPayReq.setPrepayid(pakage.substring(10));
                            }
                            if (object.has("partnerId")) {
                                appPayReq.setPartnerid(object.getString("partnerId"));
                            }


                            // The WeChat API object is created and registered on every such reply
                            // before sendReq hands the request to the WeChat app.
                            api = WXAPIFactory.createWXAPI(YajinActivity.this, "WX_APP_ID_PLACEHOLDER");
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

                        // tag unauthorized starts WeChat authorization; this activity implements
                        // CallCode, whose callCode forwards a received code to sendAuthorize.
                        if (object.has("tag")) {
                            if (object.getString("tag").equals("unauthorized")) {
                                WXauthorize.initWX(YajinActivity.this);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                    break;
                case sdialog:
                    ssDialog();
                    break;
                case hdialog:
                    hDialog();
                    break;
                // Result map from PayTask.payV2 posted by aliPayData; only success closes the
                // screen, while cancel and every other status just show a toast.
                case SDK_ALI_PAY_FLAG:{
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    String sstatus="";
                    if (TextUtils.equals(resultStatus, "9000")) {
                        sstatus="支付成功";

                    } else {
                        // 6001 表示用户取消了支付
                        if ("6001".equals(resultStatus)) {
                            sstatus="您取消了支付";

                        } else {
                            sstatus="支付失败";

                        }

                    }
                    Toast.makeText(YajinActivity.this,sstatus , Toast.LENGTH_LONG).show();
                    if (sstatus.equals("支付成功")){
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * A null code is ignored; any other code is posted to the server by sendAuthorize, and the
     * reply is processed on handlers.
     */
    @Override
    public void callCode(String code) {
        Log.d("info", "code===============" + code);
        if (code != null) {
            sendAuthorize(code);
        }
    }

    /**
     * Binds the views, makes the back arrow close the screen, and starts the deposit query whose
     * reply arrives as message 1; a null response posts nothing, so yajin stays empty.
     */
    void init() {
        MenuStyle.setBar(this);
        radio_wx = (RadioButton) findViewById(R.id.radio_wx);
        radio_zfb=(RadioButton)findViewById(R.id.radio_zfb);
        text_total = (TextView) findViewById(R.id.text_total);
        zhifu = (Button) findViewById(R.id.zhifu);
        yajin_value=(TextView)findViewById(R.id.yajin_value);
        zhifu.setOnClickListener(this);
        img_back = (ImageView) findViewById(R.id.img_back);
        topback_text = (TextView) findViewById(R.id.topback_text);
        topback_text.setText("押金充值");
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpUtil.okhttpGet(HttpUtil.QUERY_DEPOSIT, YajinActivity.this);
                if (response != null) {
                    Log.d("info", "yajin=============" + response);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = response;
                    handler.sendMessage(message);
                }

            }
        }).start();

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.zhifu) {
            // An empty yajin means the amount query has not succeeded, so payment is refused with
            // a prompt to re-enter the screen.
            if (!yajin.equals("")) {
                new CustomDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确定充值" + yajin + "元吗？")
                        .setPositionButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                WXpay();

                                dialog.dismiss();

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                new CustomDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("金额异常,请退出页面重新进入")
                        .setPositionButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }
    }


    /**
     * Posts the code on a worker thread; a non-null reply goes to handlers as AUTHORIZE, where a
     * success tag runs WXpay again.
     */
    private void sendAuthorize(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FormBody.Builder builder = new FormBody.Builder();
                builder.add("code", code);
                String response = HttpUtil.okhttpPost(HttpUtil.WX_AUTHORIZE, builder, YajinActivity.this);

                if (response != null) {
                    Message message = new Message();
                    message.what = AUTHORIZE;
                    message.obj = response;
                    handlers.sendMessage(message);
                } else {
                    // The toast is shown on the main thread, so this worker ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(YajinActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();
    }



    /**
     * 支付
     *
     */
    private void WXpay() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                final FormBody.Builder builder=new FormBody.Builder();
                builder.add("pay_price",yajin);
                // pay_type 1 is sent when radio_wx is checked and 3 when radio_zfb is; with
                // neither checked the field is left out of the form.
                if (radio_wx.isChecked()){
                    builder.add("pay_type","1");
                }else if(radio_zfb.isChecked()){
                    builder.add("pay_type","3");
                }

                // A non-null reply is posted to handler as message 2; null gives only a toast.
                String response = HttpUtil.okhttpPost(HttpUtil.PAY_DEPOSIT, builder, YajinActivity.this);

                if (response != null) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = response;
                    handler.sendMessage(message);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(YajinActivity.this, "响应失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();


    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on its own thread; true asks the SDK to
     * show its loading indicator, and the result map is posted as SDK_ALI_PAY_FLAG.
     */
    public void aliPayData(final String orderInfo){
        //orderInfo为服务器返回的数据

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(YajinActivity.this);
                Map<String,String> result = alipay.payV2(orderInfo,true);
                Log.i("msp",result.toString());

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
     * Only replies starting with {"id are forwarded as QUERY_MONEY_PACKAGE; error texts or other
     * shapes are dropped without notice.
     */
    private void queryPackage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpUtil.okhttpGet(HttpUtil.QUERY_USER_DETAIL, YajinActivity.this);
                if (response != null && response.startsWith("{\"id")) {
                    Message message = new Message();
                    message.what = QUERY_MONEY_PACKAGE;
                    message.obj = response;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Running the check on every resume also covers returning from the WeChat or Alipay app, so a
     * deposit recorded meanwhile closes this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryPackage();
    }

    /**
     * Posting to handler runs the dialog change on the main thread, whatever thread calls this.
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
     * Creates the shared loading dialog once and shows it only while the activity is not
     * finishing, since a dialog cannot be shown for a finishing activity's window.
     */
    public void ssDialog() {

        if (mLoadingDialog == null) {

            mLoadingDialog = LoadingDialog.showDialog(this);

        }
        if (!this.isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void hDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Clearing the static reference lets the next instance build a dialog bound to itself instead
     * of reusing this destroyed one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog=null;
        }
    }
}
