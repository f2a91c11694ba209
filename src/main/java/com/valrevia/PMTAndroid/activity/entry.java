/*
 * Signs a user in with a phone number, a password and a captcha image served by the back end, and
 * also offers a password reset and a WeChat login. Network calls run on plain worker threads.
 * Their results reach the main thread either through the single `handler`, keyed by codes such as
 * LOGIN, WXLOGIN and MODIFY_PWD_SUCCESS, or through runOnUiThread for short failure toasts. Login
 * results go into the User singleton, the default SharedPreferences and ParseJSON.parseToken. The
 * activity also registers itself under "entry" so outside callers can push responses into
 * getResponse. The reset form lives in a full-screen PopupWindow whose views exist only after
 * showPopuwindow runs, and its code button is throttled by the countdown Runnable `r`.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallCode;
import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.User;
import com.valrevia.PMTAndroid.util.CodeUtils;
import com.valrevia.PMTAndroid.util.EditTextNormal;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.ParseJSON;
import com.valrevia.PMTAndroid.util.SharePreferencesSave;
import com.valrevia.PMTAndroid.util.UNRepeatClick;
import com.valrevia.PMTAndroid.websocket.CallBackListener;
import com.valrevia.PMTAndroid.websocket.CallBackListenerMap;
import com.valrevia.PMTAndroid.weixinAlert.WXauthorize;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class entry extends AppCompatActivity implements View.OnClickListener, CallBackListener, CallCode {
    /**
     * Static reference to the most recently created instance, set in onCreate. The WeChat branch
     * of the handler uses it as the context for its bind dialog and for the BindPhone intent.
     */
    public static entry entrys;
    /**
     * Message codes for `handler`. LOGIN follows a login the server accepted, QUERY_CODE_SUCCESS
     * carries the captcha bitmap, and TIME_STOP ends the countdown. The value 2
     * (QUERY_CODE_SUCCESS) is also the getResponse arg that gets remapped to message 1.
     */
    private static final int LOGIN = 0x0003;
    private static final int QUERY_CODE_SUCCESS = 0x0002;
    private static final int TIME_STOP = 0x0004;
    private static final int sdialog = 11;
    private static final int hdialog = 12;
    private EditText loginEditName, loginEditPassword, login_captcha;
    private Button loginBtnLogin;
    /**
     * Cached singleton; the LOGIN branch calls User.getInstance again rather than using this
     * field.
     */
    private User user = User.getInstance();
    private ImageView image;
    private Bitmap bitmap;
    private String code;
    private CheckBox rememberPwd;//记住密码
    private SharedPreferences preferences;//存储登录时候输入的账号密码
    private boolean isRemember;//是否记住密码
    /**
     * Preference keys written together on a remembered login, removed together otherwise, and read
     * back by remember().
     */
    final String REMEMBER_PWD_PREF = "rememberPwd";//记住密码
    final String ACCOUNT_PREF = "account";//账号
    final String PASSWORD_PREF = "password";//密码

    /**
     * Views of the reset popup. They stay null until showPopuwindow inflates it, so the text_time,
     * text_off and but_change click cases rely on the popup having been opened.
     */
    private EditText edit_change01, edit_change02, edit_change03;//修改密码，手机号，新密码，验证码
    private TextView text_time, text_off;//获取验证码，关闭窗口
    private Button but_change;//修改完成按钮
    private PopupWindow popupWindow;
    private TextView text_change;//修改密码
    private static final int MODIFY_PWD_SUCCESS = 0X0006;//修改密码成功状态码
    private ImageView wechat_login;//微信登录
    private TextView text_wechat_lotin;
    /**
     * Replaced with a new IWXAPI on every onCreate through initWeiXin; it is public static so it
     * can be reached outside this activity.
     */
    public static IWXAPI sApi;
    /**
     * Holds the last WeChat code. callCode sends a login request only while this is the empty
     * literal, and the handler branches reset it to "" to allow the next request.
     */
    public static String wx_code = "";

    private static final int WXLOGIN = 10;//微信登录
    /**
     * Starts at 121 so the first tick of `r` shows 120; TIME_STOP restores 121 for the next
     * request.
     */
    private int count = 121;
    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, the
     * main thread. That is why worker threads send their results here instead of touching views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached from getResponse when arg equals QUERY_CODE_SUCCESS. The "data" value is
                // itself a JSON string and is parsed a second time to read deposit_value and
                // balance into User.
                case 1:
                    try {
                        String result = (String) msg.obj;
                        Log.d("test", "arg=2:" + result);
                        JSONObject object = new JSONObject(result);
                        if (object.has("tag")) {
                            if (object.getString("tag").equals("error")) {
                                Toast.makeText(entry.this, object.getString("info"), Toast.LENGTH_SHORT).show();
                            } else if (object.getString("tag").equals("success")) {
                                if (object.has("data")) {
                                    JSONObject data = new JSONObject(object.getString("data"));
                                    if (data.has("deposit_value")) {
                                        user.setDeposit_value(data.getDouble("deposit_value"));
                                    }
                                    if (data.has("balance")) {
                                        user.setBalance(data.getDouble("balance"));
                                    }
                                }
                                Toast.makeText(entry.this, object.getString("info"), Toast.LENGTH_SHORT).show();
                                // Opens MainActivity but leaves this activity open, unlike the
                                // LOGIN and WeChat branches, which call finish().
                                Intent intent = new Intent(entry.this, MainActivity.class);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Bitmap fetched by IdentifyingCode replaces the captcha image.
                case QUERY_CODE_SUCCESS:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    image.setImageBitmap(bitmap);

                    break;
                // Runs after the worker thread has already stored the token with parseToken. It
                // records the phone in User, then saves or wipes the remembered account according
                // to the checkbox.
                case LOGIN:
                    try {
                        User.getInstance().setPhone(loginEditName.getText().toString());
                        JSONObject jsonObjectPwd = new JSONObject();
                        jsonObjectPwd.put("phoneNum", loginEditName.getText().toString());
                        jsonObjectPwd.put("password", loginEditPassword.getText().toString());
                        SharedPreferences.Editor editor = preferences.edit();
                        if (rememberPwd.isChecked()) {
                            editor.putBoolean(REMEMBER_PWD_PREF, true);
                            editor.putString(ACCOUNT_PREF, loginEditName.getText().toString());
                            editor.putString(PASSWORD_PREF, loginEditPassword.getText().toString());
                        } else {
                            editor.remove(REMEMBER_PWD_PREF);
                            editor.remove(ACCOUNT_PREF);
                            editor.remove(PASSWORD_PREF);
                        }
                        // apply() writes asynchronously, so the finish() below does not wait for
                        // disk.
                        editor.apply();
                        Toast.makeText(entry.this, "登陆成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(entry.this, MainActivity.class);
                        startActivity(intent);
                        // Removes the login screen, so pressing back from MainActivity does not
                        // return here.
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Response of wx_login. A success tag whose info is exactly "false" leads to the
                // bind prompt; any other info value is treated as a completed login.
                case WXLOGIN:
                    Log.d("info", "weweeeeeeeee==222222222222222");
                    String response = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(response);
                        Log.d("info", "json============================================" + object.optString("tag"));
                        if (object.has("tag")) {
                            if (object.getString("tag").equals("success")) {
                                if (object.getString("info").equals("false")) {
                                    new CustomDialog.Builder(entrys)
                                            .setTitle("提示")
                                            .setMessage("是否绑定账号？")
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancelling clears wx_code so a later WeChat code
                                                    // can start a new request; confirming leaves it set
                                                    // while BindPhone opens.
                                                    wx_code = "";
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setPositionButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(entrys, BindPhone.class);
                                                    startActivity(intent);
                                                }
                                            })
                                            .create().show();
                                } else {
                                    wx_code = "";
                                    Log.d("info", "跳转页面");
                                    // Stores the token from the raw response, the same call the
                                    // password login uses.
                                    ParseJSON.parseToken(response, entry.this);
                                    Intent intent = new Intent(entry.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // A non-success tag clears wx_code and shows info if present. A
                                // response with no tag key changes nothing, wx_code included.
                                wx_code = "";
                                if (object.has("info")) {
                                    Toast.makeText(entry.this, object.getString("info"), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case TIME_STOP:
                    // Stops any pending tick and resets the counter, so the next code request
                    // counts down from 120 again.
                    handlers.removeCallbacks(r);
                    count = 121;
                    break;

                // Message 5 comes from getResponse with arg 5 and is only logged.
                case 5:
                    String res = (String) msg.obj;
                    Log.d("info", "res===========" + res);
                    break;
                //修改密码成功
                case MODIFY_PWD_SUCCESS:
                    String info = (String) msg.obj;
                    try {
                        JSONObject obj = new JSONObject(info);
                        // The popup closes only when the response has an info key; the same text
                        // is shown as a toast.
                        if (obj.has("info")) {
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                            Toast.makeText(entry.this, obj.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Attached to the popup's phone field. A blank phone empties text_time, which also disables
     * its click case, because that case acts only when the label equals the get-code text exactly.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Trimmed, so a phone field holding only spaces counts as empty.
            String method = edit_change01.getText().toString().trim();
            if (!method.equals("")) {
                text_time.setText("获取验证码");
            } else {
                text_time.setText("");
            }
        }
    };
    /**
     * Static, so it outlives a single instance; onDestroy drops the reference.
     */
    private static LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去标题栏
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        // Set before views and listeners are wired, so any later handler branch using entrys sees
        // this instance.
        entrys = this;
        initview();
        initWeiXin();
    }

    //初始化微信
    private void initWeiXin() {
        // A fresh IWXAPI overwrites the static sApi each time this runs.
        sApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    }

    private void initview() {
        //账号，密码
        loginEditName = findViewById(R.id.loginEditName);
        loginEditPassword = findViewById(R.id.loginEditPassword);
        login_captcha = findViewById(R.id.login_captcha);
        //登陆按钮
        loginBtnLogin = findViewById(R.id.loginBtnLogin);
        loginBtnLogin.setOnClickListener(this);
        // 禁止密码空格
        EditTextNormal.setEditTextInhibitInputSpace(loginEditPassword);
        EditTextNormal.setEditTextInhibitInputSpace(login_captcha);
        //禁止密码特殊字符
        EditTextNormal.setEditTextInhibitInputSpeChat(loginEditPassword);
        EditTextNormal.setEditTextInhibitInputSpeChat(login_captcha);
        //记住密码
        remember();
        text_change = (TextView) findViewById(R.id.text_change);
        text_change.setOnClickListener(this);
        //微信登录
        wechat_login = findViewById(R.id.wechat_login);
        wechat_login.setOnClickListener(this);
        text_wechat_lotin = findViewById(R.id.text_wechat_lotin);
        text_wechat_lotin.setOnClickListener(this);
        image = (ImageView) findViewById(R.id.image);
        // The ImageView is filled by IdentifyingCode with the server image, not with this
        // CodeUtils bitmap.
        bitmap = CodeUtils.getInstance().createBitmap();
        code = CodeUtils.getInstance().getCode();
        image.setOnClickListener(this);
        IdentifyingCode();
        // Registers this activity so getResponse can receive pushed responses under the key
        // "entry".
        CallBackListenerMap.putListener("entry", this);
        // The second login text opens the login activity without finishing this one.
        TextView login = findViewById(R.id.loginBtnLogin1);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(entry.this, login.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                IdentifyingCode();
                break;
            case R.id.loginBtnLogin:
                // A click that UNRepeatClick reports as too fast is dropped before any validation.
                if (UNRepeatClick.isFastClick()) {
                    break;
                }
                // The phone is checked without removing spaces, so "  " passes. The password and
                // captcha have spaces removed first, so all-space input is rejected.
                if (loginEditName.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    break;
                } else if (loginEditPassword.getText().toString().replaceAll(" ", "").equals("")) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    break;
                } else if (login_captcha.getText().toString().replaceAll(" ", "").equals("")) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // Built on the main thread and marked final so the worker thread can send it
                    // as username, password and validateCode.
                    final FormBody.Builder mBuild = new FormBody.Builder();
                    mBuild.add("username", loginEditName.getText().toString())
                            .add("password", loginEditPassword.getText().toString())
                            .add("validateCode", login_captcha.getText().toString());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Blocking call, which is why it runs off the main thread.
                                Response response = HttpUtil.okhttpLogin(HttpUtil.LOGIN, mBuild);
                                //返回结果码
                                String status = String.valueOf(response.code());
                                // The body is read once into a string; an OkHttp body can only be
                                // consumed once.
                                String responseBody = response.body().string();

                                Log.d("time", "respon=====" + response);
                                Log.d("time", "responbody=====" + responseBody.length());
                                Message msg = new Message();
                                if (status.equals("200") && responseBody != null) {
                                    try {
                                        JSONObject obj = new JSONObject(responseBody);
                                        if (obj.has("tag")) {
                                            if (obj.getString("tag").equals("success")) {
                                                // The token is stored on the worker thread before
                                                // LOGIN is sent, so it is saved before the handler
                                                // starts MainActivity.
                                                ParseJSON.parseToken(responseBody, entry.this);
                                                msg.what = LOGIN;
                                                handler.sendMessage(msg);
                                            } else {
                                                // A rejected login fetches a new captcha image and
                                                // shows the server's info text.
                                                IdentifyingCode();//刷新验证码
                                                final String info = obj.getString("info");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(entry.this, info, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        } else {
                                            // A 200 reply without a tag only refreshes the captcha
                                            // and shows nothing to the user.
                                            IdentifyingCode();
                                        }

                                    } catch (JSONException e) {
                                        // A malformed body is only logged; the user gets no
                                        // message.
                                        e.printStackTrace();
                                    }
                                } else {
                                    //登录失败
                                    IdentifyingCode();
                                    //清空token
                                    SharePreferencesSave.removeBean(entry.this, "token");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(entry.this, "登陆失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                // Network errors are only logged; the captcha is not refreshed in
                                // that case.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                break;
            case R.id.text_change:
                showPopuwindow();
                break;
            case R.id.text_off://关闭窗口
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.text_time:
                // The phone is read on the main thread, so the worker thread below uses a fixed
                // value.
                final String phone = edit_change01.getText().toString().trim();//获取手机号
                // During the countdown the label reads "N秒", so clicks do nothing until `r`
                // restores the get-code text.
                if (text_time.getText().toString().equals("获取验证码")) {
                    // Accepts 11 digits: a three-digit prefix from the listed sets followed by 8
                    // digits. For example, 13800000000 matches as "138" plus 8 digits, while
                    // 12345678901 fails because no set starts with 12.
                    Pattern p = Pattern.compile("^(13[0-9]|15[012356789]|17[012345678]|18[0-9]|14[56789]|19[1589]|16[2567])[0-9]{8}$");
                    Matcher m = p.matcher(edit_change01.getText().toString().trim());
                    if (!m.matches()) {
                        Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The phone goes in the query string. A null result shows nothing;
                                // the raw result is logged either way.
                                String res = HttpUtil.doGet(HttpUtil.GET_MESSAGE + "?phone_num=" + phone);
                                if (res != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(res);
                                        if (jsonObject.has("info")) {
                                            final String info = jsonObject.getString("info");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(entry.this, info, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("info", "手机验证：" + res);
                            }
                        }).start();
                        Log.d("info", "手机验证：" + m.matches());
                        // The countdown starts right away on the main thread, whatever the
                        // request's outcome.
                        handlers.postDelayed(r, 0);
                        Toast.makeText(this, "验证码请求间隔时间为120s", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.but_change://修改完成
                // Fields are checked without trimming. The phone is only checked here; the request
                // sends just pwd and yz_num.
                if (edit_change01.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (edit_change02.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else if (edit_change03.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Values are trimmed on the worker thread before being sent.
                            String password = edit_change02.getText().toString().trim();//获取新密码
                            String code = edit_change03.getText().toString().trim();//验证码
                            Map<String, String> map = new HashMap<>();
                            map.put("pwd", password);
                            map.put("yz_num", code);
                            // A null result means no reply at all, and nothing is shown.
                            String res = HttpUtil.doPost(HttpUtil.MODIFY_PASSWORD, map);
                            if (res != null) {
                                try {
                                    JSONObject object = new JSONObject(res);
                                    if (object.has("tag")) {
                                        if (object.getString("tag").equals("success")) {
                                            Message msg = new Message();
                                            msg.obj = res;
                                            msg.what = MODIFY_PWD_SUCCESS;
                                            // Success is routed through the handler so closing the
                                            // popup happens on the main thread.
                                            handler.sendMessage(msg);
                                        } else {
                                            if (object.has("info")) {
                                                final String info = object.getString("info");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(entry.this, info, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }).start();
                }
                break;
            case R.id.wechat_login://微信登录
                // Both WeChat views start the same authorization; the resulting code arrives later
                // through callCode.
                WXauthorize.initWX(this);
                break;
            case R.id.text_wechat_lotin://微信登录
                WXauthorize.initWX(this);
                break;
        }
    }

    //记住密码
    public void remember() {
        // Stored in the field so the LOGIN branch reuses the same preferences object.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isRemember = preferences.getBoolean(REMEMBER_PWD_PREF, false);
        rememberPwd = (CheckBox) findViewById(R.id.remember_password);
        // Only a stored true flag fills the fields; a missing account or password becomes "".
        if (isRemember) {
            //填充账号密码
            loginEditName.setText(preferences.getString(ACCOUNT_PREF, ""));
            loginEditPassword.setText(preferences.getString(PASSWORD_PREF, ""));
            rememberPwd.setChecked(true);
        }
    }

    //传递回来的数据
    @Override
    public void getResponse(String res, int arg) {
        // Maps arg 2 to message 1 and arg 5 to message 5, and drops any other arg. The two checks
        // exclude each other, so the single Message is sent at most once.
        Message msg = new Message();
        if (arg == QUERY_CODE_SUCCESS) {
            msg.what = 1;
            msg.obj = res;
            handler.sendMessage(msg);
        }
        if (arg == 5) {
            msg.what = 5;
            msg.obj = res;
            handler.sendMessage(msg);
        }

    }

    //验证码
    private void IdentifyingCode() {
        // Starts its own thread and reports through the handler or runOnUiThread, so worker
        // threads can call it safely from the login failure paths. A null bitmap shows a
        // refresh-failed toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = HttpUtil.getImg(HttpUtil.QUERY_CODE);
                if (bmp != null) {
                    Message msg = new Message();
                    msg.obj = bmp;
                    msg.what = QUERY_CODE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(entry.this, "刷新失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    //显示pop窗口
    private void showPopuwindow() {
        // Each call inflates a new view and replaces the field references, so the watcher and the
        // click cases always act on the latest popup.
        View view = View.inflate(this, R.layout.change_password_window, null);
        edit_change01 = view.findViewById(R.id.edit_change01);
        edit_change02 = view.findViewById(R.id.edit_change02);
        edit_change03 = view.findViewById(R.id.edit_change03);
        text_time = (TextView) view.findViewById(R.id.text_time);
        text_time.setOnClickListener(this);
        text_off = view.findViewById(R.id.text_off);
        text_off.setOnClickListener(this);
        but_change = view.findViewById(R.id.but_change);
        but_change.setOnClickListener(this);
        edit_change01.addTextChangedListener(watcher);
        // MATCH_PARENT on both sides covers the screen; the focusable flag lets the EditTexts
        // inside take keyboard input.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        View rootView = getWindow().getDecorView();
        // Anchored to the decor view at offset 0,0 with no gravity.
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /************************************** 微信 **************************************************/

    @Override
    public void callCode(String code) {
        // Example: the first call with "abc" finds wx_code empty, sends a request and stores
        // "abc". A second call with "def" before any reset sends nothing and just stores "def".
        if (wx_code == "") {
            wx_login(code);
        }
        wx_code = code;
    }

    //微信登录,通过code请求用户数据
    private void wx_login(final String code) {
        // A null result is dropped without a message, so wx_code keeps its value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("code", code);
                String result = HttpUtil.doPost(HttpUtil.WXLOGIN, map);
                if (result != null) {
                    Message message = new Message();
                    message.what = WXLOGIN;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }


    public void ssDialog() {
        // The shared dialog is created once, then only shown, and not shown while this activity is
        // finishing.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!isFinishing()) {
            mLoadingDialog.show();
        }
    }


    /**
     * A separate Handler used only to time the countdown ticks.
     */
    Handler handlers = new Handler();
    /**
     * Each tick lowers count and reposts itself one second later; at zero it restores the label
     * and sends TIME_STOP. From 121, the first tick shows "120秒", the tick about 119 s later shows
     * "0秒", and the one after restores the get-code text.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {
            if (count == 0) {
                text_time.setText("获取验证码");
                Message message = new Message();
                message.what = TIME_STOP;
                handler.sendMessage(message);
            } else {
                count--;
                text_time.setText(count + "秒");
                handlers.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only drops the static reference without dismissing, so the next instance builds a dialog
        // with its own context.
        if (mLoadingDialog != null) {
            mLoadingDialog = null;
        }
    }

    public void hDialog() {
        // Dismisses the shared dialog if ssDialog has created one.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
