/*
 * Collects a phone number and binds it to a WeChat account, then signs in again through WeChat.
 * Confirming a non-empty number starts a WeChat authorization with this screen set as
 * WXEntryActivity.activity. callCode sends the number and the returned code to HttpUtil.BIND_WX on
 * a worker thread and passes the reply to handler. handler shows the server's info text and, on
 * success, requests a second authorization aimed at entry.entrys. showDialog and destroyDialog
 * also go through handler, so the loading dialog is shown and dismissed on the main thread.
 */
package com.valrevia.PMTAndroid.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallCode;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhone extends AppCompatActivity implements View.OnClickListener, CallDialog, CallCode{
    private Button register_sure;
    private EditText login_phone;
    /**
     * sdialog, hdialog and BIND_PHONE are the message codes handleMessage switches on, so the
     * three values must stay distinct.
     */
    private static final int sdialog = 2;
    private static final int hdialog = 3;
    /**
     * Static, so all instances of this screen share one loading dialog. ssDialog creates it lazily
     * and onDestroy drops the reference.
     */
    private static LoadingDialog mLoadingDialog;
    private final int BIND_PHONE = 1;
    private ImageView img_back;
    private TextView top_text;
    public IWXAPI sApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_bindphone);
        initview();
    }

    private void initview(){
        register_sure = (Button) findViewById(R.id.register_sure);
        login_phone = (EditText) findViewById(R.id.login_phone);
        register_sure.setOnClickListener(this);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setColorFilter(Color.WHITE);
        top_text = (TextView) findViewById(R.id.topback_text);
        top_text.setTextColor(Color.WHITE);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button discards any code held in entry.wx_code before closing, the same
                // reset done before the post-bind authorization.
                entry.wx_code = "";
                BindPhone.this.finish();

            }
        });
        top_text.setText("绑定手机号");
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.register_sure) {
            String phone = login_phone.getText().toString();
            // Only the empty string is rejected; spaces or non-digit input go to the server
            // unchanged.
            if(phone.equals("")){
                Toast.makeText(BindPhone.this, "请填写手机号",Toast.LENGTH_LONG).show();
            }else{
                // Starts a WeChat authorization. The code WeChat answers with comes to callCode
                // below, whenever the user approves.
                WXEntryActivity.activity = BindPhone.this;
                sApi = WXAPIFactory.createWXAPI(BindPhone.this, "YOUR_WECHAT_APP_ID", true);
                sApi.registerApp("YOUR_WECHAT_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                sApi.sendReq(req);
            }
        }
    }

    @Override
    public void callCode(final String codes) {
        // The number is read here on the calling thread, before the worker starts, so the worker
        // never touches the EditText.
        final String phone = login_phone.getText().toString();
        Log.d("info", "codes====" + (codes == null || codes.isEmpty() ? "" : "***"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map params = new HashMap();
                params.put("phone_num", phone);
                params.put("code", codes);
                // doPost blocks, hence the worker thread. A null result posts no message, so a
                // failed request shows the user nothing.
                String result = HttpUtil.doPost(HttpUtil.BIND_WX, params);
                if (result != null)  {
                    Message msg = new Message();
                    msg.what = BIND_PHONE;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
    /**
     * Built during construction, so it runs handleMessage on the main thread's looper; the toasts,
     * dialog calls and WeChat request all happen there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                case BIND_PHONE:
                    String result = (String)msg.obj;
                    Log.d("info","bangding======="+result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without a tag is ignored, and any tag other than "error" counts
                        // as success. A missing info field makes getString throw, which lands in
                        // the catch below.
                        if(jsonObject.has("tag")) {
                            if (jsonObject.getString("tag").equals("error")) {
                                Toast.makeText(BindPhone.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BindPhone.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                                // The old code is cleared before a fresh authorization is
                                // requested; its answer goes to the login screen, which logs in.
                                entry.wx_code = "";
                                WXEntryActivity.activity = entry.entrys;
                                //绑定手机成功并重新登录微信
                                sApi = WXAPIFactory.createWXAPI(BindPhone.this, "YOUR_WECHAT_APP_ID", true);
                                sApi.registerApp("YOUR_WECHAT_APP_ID");
                                SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                sApi.sendReq(req);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed; the user gets no toast.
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
    public void showDialog() {
        Message msg = Message.obtain();
        msg.what = sdialog;
        handler.sendMessage(msg);

    }

    @Override
    public void destroyDialog() {
        Message msg = Message.obtain();
        msg.what = hdialog;
        handler.sendMessage(msg);
    }
    public void ssDialog() {
        // The dialog is built once and reused. Showing is skipped while finishing, because showing
        // a dialog over a finishing activity can throw a window token error.
        if (mLoadingDialog == null){
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!this.isFinishing())
            mLoadingDialog.show();
    }
    public void hDialog() {
        if(mLoadingDialog!=null){
            mLoadingDialog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference makes the next BindPhone build a dialog bound to itself
        // rather than reuse one tied to this destroyed activity.
        if(mLoadingDialog!=null){
            mLoadingDialog=null;
        }
    }
}
