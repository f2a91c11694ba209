/*
 * Stand-in for the Alipay SDK (com.alipay.sdk:alipaysdk-android, not served by Maven Central; the real
 * one hands the order to the Alipay app or Alipay's web cashier). Here there is no Alipay, so nothing
 * is ever paid: payV2 answers as when the payer leaves the cashier without paying, resultStatus
 * "6001" (cancelled), or "4000" (payment failed) when the order string is empty.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocks like the real call (so run it off the main thread); never pays. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (orderInfo == null || orderInfo.trim().isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败：订单信息为空");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消：此设备上没有支付宝，未付款");
        }
        result.put("result", "");
        return result;
    }
}
