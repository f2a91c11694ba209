/*
 * Shows WeChat Pay's result as a toast and closes. onCreate records the newest instance in a
 * static field. Both onCreate and onNewIntent pass the intent through the WeChat API, which calls
 * onResp with the result.
 */
package com.valrevia.PMTAndroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static WXPayEntryActivity wxPayEntryActivity;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxPayEntryActivity = this;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // ERR_OK maps to 支付成功 and ERR_USER_CANCEL maps to 支付取消. Every other error code falls
        // through to 支付失败.
        String text = resp.errCode == BaseResp.ErrCode.ERR_OK ? "支付成功"
                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付取消" : "支付失败";
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        finish();
    }
}
