/*
 * Registration screen: the user enters a phone number, nickname, password and SMS code, ticks the
 * agreement box, and the activity sends the data to the server. Taps are validated on the UI
 * thread. Each request then starts a worker thread that calls HttpUtil and hands the raw reply to
 * handler as a Message, and handler parses the JSON on the main thread and shows the server's info
 * text. A TimeCount started after each code request locks the code button for 120 seconds.
 * showDialog and destroyDialog route the loading dialog through the same handler.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.util.EditTextNormal;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.UNRepeatClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class login extends AppCompatActivity implements View.OnClickListener, CallDialog {

    //弹窗提示
    private static final int sdialog = 3;
    private static final int hdialog = 4;
    //handler作为标记
    private static final int REGISTER_CODE = 1;
    private static final int REGISTER = 2;

    /**
     * Static, so the reference outlives a single instance; ssDialog creates it lazily against the
     * current activity, and onDestroy drops it so the next instance builds its own.
     */
    private static LoadingDialog mLoadingDialog;
    private EditText register_phone, register_password,
            register_captcha, register_name;
    private Button captcha_button, register_button;
    private CheckBox remember_agree;
    private TextView text_agreement;
    private TimeCount time;

    private ImageView back;

    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs on the
     * main looper; worker threads post here because views and Toasts must be touched from that
     * thread. msg.what picks the case, and msg.obj carries the reply string for the two network
     * cases.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //获取验证码的返回结果
                case REGISTER_CODE:
                    // A reply that is not valid JSON throws here and is only logged; a valid reply
                    // without an info key shows nothing.
                    try {
                        String content = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.has("info")) {
                            String info = jsonObject.getString("info");
                            Toast.makeText(login.this, info, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case REGISTER:
                    try {
                        String content = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(content);
                        Log.d("info", "jsonobject====" + jsonObject);
                        // Only the exact tag "error" keeps the screen open for another try; any
                        // other tag counts as success and finish() returns to the previous screen.
                        // A reply without a tag makes getString throw, so nothing is shown.
                        if (jsonObject.getString("tag").equals("error")) {
                            Toast.makeText(login.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(login.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();//隐藏标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    /**
     * Binds the views and click listeners; the EditTextNormal calls restrict what can be typed
     * into the password, code and nickname fields, while the phone field gets no such filter. The
     * timer is built once here on the main thread, so its callbacks also run there.
     */
    private void init() {
        register_phone = (EditText) findViewById(R.id.register_phone);
        register_password = (EditText) findViewById(R.id.register_password);
        register_captcha = (EditText) findViewById(R.id.register_captcha);
        register_name = (EditText) findViewById(R.id.register_name);
        EditTextNormal.setEditTextInhibitInputSpace(register_password);
        EditTextNormal.setEditTextInhibitInputSpace(register_captcha);
        EditTextNormal.setEditTextInhibitInputSpace(register_name);
        EditTextNormal.setEditTextInhibitInputSpeChat(register_password);
        EditTextNormal.setEditTextInhibitInputSpeChat(register_captcha);
        EditTextNormal.setEditTextInhibitInputSpeChat(register_name);
        back = (ImageView) findViewById(R.id.image_enter);
        back.setOnClickListener(this);
        captcha_button = (Button) findViewById(R.id.captcha_button);
        captcha_button.setOnClickListener(this);
        register_button = (Button) findViewById(R.id.register_button);
        register_button.setOnClickListener(this);
        remember_agree = (CheckBox) findViewById(R.id.remember_agree);
        text_agreement = (TextView) findViewById(R.id.text_agreement);
        text_agreement.setOnClickListener(this);
        time = new TimeCount(120000, 1000);//构造CountDownTimer对象
    }

    /**
     * 判断字符串是否符合手机号码格式
     */
    public static boolean isMobileNO(String mobileNums) {
        // Requires exactly 11 digits: a three-digit prefix from the listed sets followed by eight
        // digits. For example, 13912345678 passes (13, then 9, then eight digits), while
        // 14412345678 fails because after 14 only 5 to 9 are allowed. A 10-digit number fails the
        // {8} count, and null or empty returns false before the regex runs.
        if (TextUtils.isEmpty(mobileNums))
            return false;
        else
            return mobileNums
                    .matches("^(13[0-9]|15[012356789]|17[012345678]|18[0-9]|14[56789]|19[1589]|16[2567])[0-9]{8}$");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_enter:
                finish();
                break;
            //验证码获取
            case R.id.captcha_button:
                // The code request checks both emptiness and number format; the request itself
                // runs on a new thread because doGet blocks on the network.
                if (register_phone.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!isMobileNO(register_phone.getText().toString())) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The phone number goes into the query string as typed. The countdown
                            // starts after doGet returns whether or not a reply came back, and
                            // only a non-null reply reaches the handler.
                            String ver_code = HttpUtil.doGet(HttpUtil.GET_MESSAGE + "?phone_num=" + register_phone.getText().toString());
                            //获取验证码返回的验证码并发送
                            time.start();
                            if (ver_code != null) {
                                Message message = new Message();
                                message.obj = ver_code;
                                message.what = REGISTER_CODE;
                                handler.sendMessage(message);
                                Log.d("info", "验证码：" + ver_code);
                            } else {
                                Log.d("info", " ddd验证码：" + ver_code);
                            }
                        }
                    }).start();
                }
                break;
            //注册按钮
            case R.id.register_button:

                // When UNRepeatClick.isFastClick returns true the tap is dropped before any check
                // or network call.
                if (UNRepeatClick.isFastClick()) {
                    break;
                } else {
                    // Checks run in a fixed order and stop at the first failure, so each tap shows
                    // one message: phone, nickname, password, code, then the agreement box.
                    if (register_phone.getText().toString().equals("")) {
                        Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    } else if (register_name.getText().toString().equals("")) {
                        Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
                    } else if (register_password.getText().toString().equals("")) {
                        Toast.makeText(this, "请设置密码", Toast.LENGTH_SHORT).show();
                    } else if (register_captcha.getText().toString().equals("")) {
                        Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else if (!remember_agree.isChecked()) {
                        Toast.makeText(this, "请阅读并勾选星途出行客户注册协议", Toast.LENGTH_SHORT).show();
                    } else {
                        //网络请求代码
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // phone_num, password, yz_num and nickname are the form field
                                // names sent to HttpUtil.REGISTER; the EditText values are read on
                                // this worker thread at send time. A null reply is only logged, so
                                // the user sees no message in that case.
                                Map<String, String> params = new HashMap<>();
                                params.put("phone_num", register_phone.getText().toString());
                                params.put("password", register_password.getText().toString());
                                params.put("yz_num", register_captcha.getText().toString());
                                params.put("nickname", register_name.getText().toString());
                                String response = HttpUtil.doPost(HttpUtil.REGISTER, params);

                                if (response != null) {
                                    Message message = new Message();
                                    message.obj = response;
                                    message.what = REGISTER;
                                    handler.sendMessage(message);
                                } else {
                                    Log.d("info", "注册失败");
                                }
                            }
                        }).start();
                    }
                }

                break;
            case R.id.text_agreement://跳转到协议
                startActivity(new Intent(login.this, detail_agreement.class));
                break;
            default:
                break;
        }
    }

    /**
     * Part of CallDialog; posting a message instead of showing the dialog directly lets callers on
     * any thread request it, because ssDialog then runs on the handler's main thread.
     */
    @Override
    public void showDialog() {
        Message message = Message.obtain();
        message.what = sdialog;
        handler.sendMessage(message);
    }

    /**
     * Counterpart of showDialog, routed through the handler so that hDialog dismisses on the main
     * thread.
     */
    @Override
    public void destroyDialog() {
        Message message = Message.obtain();
        message.what = hdialog;
        handler.sendMessage(message);
    }

    /**
     * Drives the lockout of the code button; the 120000 ms total and 1000 ms tick come from init.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            captcha_button.setText("重新获取验证码");
            captcha_button.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            captcha_button.setClickable(false);
            captcha_button.setText("(" + millisUntilFinished / 1000 + ") ");
        }
    }

    /**
     * Builds the dialog only when no reference is stored, and skips show() while the activity is
     * finishing so nothing appears on a closing screen.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets the next instance create a dialog tied to its own
        // context rather than this destroyed one; a dialog still showing is not dismissed here.
        if (mLoadingDialog != null) {
            mLoadingDialog = null;
        }
    }
}
