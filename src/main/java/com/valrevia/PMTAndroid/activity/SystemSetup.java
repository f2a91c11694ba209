/*
 * Settings screen with two actions: a full-screen popup for entering a payment password and a
 * verification code, and a logout that must be confirmed in a dialog. Clicks from the screen and
 * from the popup all arrive at one onClick switch. The popup's code label runs a countdown on
 * handler, which ends by sending TIME_STOP to handlerstop. Logout runs the HTTP request on a
 * worker thread and passes the response to handlerstop, which clears stored login state, stops
 * MQTT and the websocket timer, and returns to entry. A static loading dialog is created lazily
 * and its reference is cleared in onDestroy.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.MqttUtil;
import com.valrevia.PMTAndroid.util.SharePreferencesSave;
import com.valrevia.PMTAndroid.websocket.CallBackListener;
import com.valrevia.PMTAndroid.websocket.CallBackListenerMap;
import com.valrevia.PMTAndroid.websocket.WebSocketUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallBackListener so it can be registered in CallBackListenerMap, and CallDialog so
 * other code can ask it to show or hide the loading dialog.
 */
public class SystemSetup extends AppCompatActivity implements View.OnClickListener,CallBackListener,CallDialog {

    private TextView topback_text,text_off,text_time;
    /**
     * Countdown state shared by countdownTask and TIME_STOP. It starts one above 120 because run
     * decrements before displaying, so the first tick shows 120.
     */
    private int count = 121;
    private static final int TIME_STOP = 1;//时间停止
    private static final int LOGIN_OUT = 2;//退出登陆
    private static final int sdialog= 3;
    private static final int hdialog =4;
    private LinearLayout set_pay_password,offline;
    private PopupWindow popupWindow;
    private EditText edit_pay01,edit_pay02;
    private Button but_sure;
    private ImageView img_back;
    /**
     * Handler created on the main thread. Worker threads and the countdown post here so that view
     * updates and activity changes run on the UI thread.
     */
    private Handler handlerstop = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TIME_STOP:
                    // Stops any pending tick and restores the counter, so the next tap on the
                    // label starts again from 120.
                    handler.removeCallbacks(countdownTask);
                    count = 121;
                    break;
                case LOGIN_OUT:
                    // Expected JSON with "tag" and "info". A parse failure is only printed, so the
                    // user then sees no toast at all.
                    String json= (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("tag")){
                            // The server's info text is shown whenever a tag is present, whether
                            // or not the logout succeeded.
                            Toast.makeText(SystemSetup.this,jsonObject.getString("info"),Toast.LENGTH_SHORT).show();
                            // Only a "success" tag tears down the session. Any other tag leaves
                            // the token and connections in place.
                            if (jsonObject.getString("tag").equals("success")){
                                SharePreferencesSave.removeBean(SystemSetup.this,"token");
                                // The MqttUtil instance is obtained with this context before the
                                // static disconnect is called.
                                MqttUtil.getInstance(SystemSetup.this);
                                MqttUtil.disconnect();
                                WebSocketUtil.isloginout=true;
                                // Shuts down the websocket's scheduled executor after isloginout
                                // is set.
                                WebSocketUtil.timedexec.shutdown();
                                Intent intent = new Intent(SystemSetup.this,entry.class);
                                startActivity(intent);
                                finish();
                                // MainActivity is reached through a static reference. It is
                                // finished only when that reference is set, so the back stack does
                                // not return to it after logout.
                                if (MainActivity.mainActivity != null){
                                    MainActivity.mainActivity.finish();
                                }
                            }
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
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemsetup);
        initview();
    }
    Handler handler = new Handler();
    /**
     * Ticks once per second on handler. For example, with count at 121 the ticks show 120, 119, …
     * down to 0. The next tick finds count at 0, puts the label text back and sends TIME_STOP.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (count == 0){
                text_time.setText("获取验证码");
                Message message = new Message();
                message.what = TIME_STOP;
                handlerstop.sendMessage(message);
            }else {
                count--;
                text_time.setText(count+"秒");
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void initview(){
        img_back = (ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        topback_text = (TextView)findViewById(R.id.topback_text);
        topback_text.setText("设置");
        set_pay_password = (LinearLayout)findViewById(R.id.set_pay_password);
        set_pay_password.setOnClickListener(this);
        offline = (LinearLayout)findViewById(R.id.offline);
        offline.setOnClickListener(this);
        // Registers this activity under the key "systemsetup". Its getResponse ignores every
        // callback it receives.
        CallBackListenerMap.putListener("systemsetup",this);
    }

    @Override
    public void getResponse(String json, int errno) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.text_time:
                // A new countdown starts only while the label shows its idle text. Taps during the
                // countdown, or while the label is blank, do nothing.
                if (text_time.getText().toString().equals("获取验证码")){
                    handler.postDelayed(countdownTask, 0);
                    Toast.makeText(SystemSetup.this,"验证码请求间隔时间为120s",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.text_off:
                if (popupWindow != null){
                    popupWindow.dismiss();
                }
                break;
            case R.id.but_sure:
                // Checks the password field and then the code field, and reports only the first
                // one that is empty. When both are filled, nothing further happens here.
                if (edit_pay01.getText().toString().equals("")){
                    Toast.makeText(SystemSetup.this,"请输入支付密码",Toast.LENGTH_SHORT).show();
                }else if (edit_pay02.getText().toString().equals("")){
                    Toast.makeText(SystemSetup.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.set_pay_password:
                showPopuwindow();
                break;
            case R.id.offline://退出登陆
                final CustomDialog.Builder dialog = new CustomDialog.Builder(SystemSetup.this);
                dialog.setTitle("系统");
                dialog.setMessage("确定要退出登录吗？");
                dialog.setPositionButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        // The network call cannot run on the UI thread, so the GET runs on a new
                        // worker thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                dialogInterface.dismiss();
                                Message message = new Message();
                                String json = HttpUtil.okhttpGet(HttpUtil.LOGIN_OUT,SystemSetup.this);
                                Log.d("info","登出："+json);
                                // A null response is treated as a failed logout. Any non-null
                                // body, including an error reply, is passed to handlerstop for
                                // parsing.
                                if (json != null){
                                    message.what = LOGIN_OUT;
                                    message.obj = json;
                                    handlerstop.sendMessage(message);
                                }else {
                                    // The toast is shown on the main thread, so this worker ends.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SystemSetup.this, "退出失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.create().show();
                break;
        }
    }
    /**
     * Inflates the popup layout each time it is opened and rebinds the fields, so edit_pay01,
     * edit_pay02, text_time and the other fields always refer to the latest popup.
     */
    private void showPopuwindow() {
        View view = View.inflate(this, R.layout.payoff_password, null);
        edit_pay01 = (EditText) view.findViewById(R.id.edit_pay01);
        edit_pay02 = (EditText) view.findViewById(R.id.edit_pay02);
        text_time = (TextView) view.findViewById(R.id.text_time);
        text_time.setOnClickListener(this);
        text_off = (TextView) view.findViewById(R.id.text_off);
        text_off.setOnClickListener(this);
        but_sure = (Button) view.findViewById(R.id.but_sure);
        but_sure.setOnClickListener(this);
        // Only the password field is watched. It controls whether the code label shows its
        // tappable text or stays blank.
        edit_pay01.addTextChangedListener(watcher);
        // focusable=true lets the EditTexts take keyboard input. Each call replaces the previous
        // popupWindow reference.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        View rootView = getWindow().getDecorView();
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
    }
    /**
     * Shows the idle label once the password has any non-blank text, and clears it again when the
     * field is emptied or only whitespace remains. This is the gate that the text_time click
     * checks.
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
            if (!edit_pay01.getText().toString().trim().equals("")) {
                text_time.setText("获取验证码");
            } else {
                text_time.setText("");
            }
        }
    };
    /**
     * Sends sdialog and hdialog through handler with Message.obtain, so that callers from any
     * thread hand the request to the main looper.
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
     * Static, so one loading dialog is shared by every instance of this activity. It is built on
     * first use and shown only while the activity is not finishing.
     */
    private static LoadingDialog mLoadingDialog;
    public void ssDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!isFinishing())
            mLoadingDialog.show();
    }

    public void hDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so that the next instance builds a dialog with its own
        // context.
        if (mLoadingDialog != null)
            mLoadingDialog = null;
    }
}
