/*
 * Picks the resultStatus and result entries out of the map returned by Alipay's payV2 and ignores
 * every other key. A missing key leaves its getter returning null.
 */
package com.valrevia.PMTAndroid.zfb;

import java.util.Map;

/**
 * 支付宝 payV2 的结果：resultStatus、result
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        for (String key : rawResult.keySet()) {
            if ("resultStatus".equals(key)) {
                resultStatus = rawResult.get(key);
            } else if ("result".equals(key)) {
                result = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
