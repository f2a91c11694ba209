/*
 * Receives WeChat's answers to login and share requests and passes them to the page that started
 * them. onCreate and onNewIntent hand the incoming intent to the WeChat API, which calls onResp.
 * onResp works only when the static activity implements CallCode. It forwards a successful auth
 * code, or any other response's error code as text, and then always closes this screen.
 */
package com.valrevia.PMTAndroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valrevia.PMTAndroid.basic.CallCode;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录授权、分享的回调：把授权码（或分享结果）交给发起的页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    //发起授权或分享的页面，需实现CallCode
    public static Activity activity;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the newest WeChat answer when
        // this activity instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("info", "微信回调：" + resp.getType() + "," + resp.errCode);
        if (activity instanceof CallCode) {
            // A failed or cancelled authorization forwards nothing, so the calling page never
            // receives a code for it.
            if (resp instanceof SendAuth.Resp) {
                //授权成功才有code
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    ((CallCode) activity).callCode(((SendAuth.Resp) resp).code);
                }
            } else {
                //分享结果
                ((CallCode) activity).callCode(String.valueOf(resp.errCode));
            }
        }
        finish();
    }
}
