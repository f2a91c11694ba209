/*
 * Suppresses rapid repeats: isFastClick is true within 3000 ms of the previous call, and every
 * call resets the reference time, so taps every 2 s stay rejected.
 */
package com.valrevia.PMTAndroid.util;

public class UNRepeatClick {
    private static long lastClickTime;

    private static final int FAST_CLICK_DELAY_TIME = 3000;  // 3秒内不能重复执行

    /**
     * 判断按钮是都是快速点击
     * @return true是，false不是
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) > FAST_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            return false;
        }
        lastClickTime = curClickTime;
        return true;

    }
}
