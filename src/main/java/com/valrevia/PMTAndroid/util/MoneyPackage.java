/*
 * Reads limittimes from a JSON response and formats it as a whole number of days followed by 天.
 */
package com.valrevia.PMTAndroid.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包：换电卡剩余时间
 */
public class MoneyPackage {

    /**
     * 换电卡剩余天数（不足一天算一天）；limittimes 为剩余毫秒数，取不到时返回""
     */
    public static String countDay(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("limittimes")) {
                long time = jsonObject.getLong("limittimes");
                long day = 24 * 60 * 60 * 1000;
                // Ceiling division: 90,000,000 ms gives (90,000,000 + 86,399,999) / 86,400,000 =
                // 2, and 0 ms gives 0.
                return (time + day - 1) / day + "天";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
