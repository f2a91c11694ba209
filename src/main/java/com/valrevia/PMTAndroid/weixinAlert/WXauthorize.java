/*
 * Starts WeChat login authorization. It first stores the calling activity in WXEntryActivity's
 * static field so the answer can find its way back. It then registers the app ID and sends a
 * SendAuth request for the snsapi_userinfo scope.
 */
package com.valrevia.PMTAndroid.weixinAlert;

import android.app.Activity;

import com.valrevia.PMTAndroid.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权：发起SendAuth请求，授权码由WXEntryActivity交回发起页面的callCode
 */
public class WXauthorize {
    public static void initWX(Activity activity) {
        WXEntryActivity.activity = activity;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }
}
