/*
 * Converts between epoch milliseconds and local-time strings with a fresh SimpleDateFormat per
 * call, choosing the pattern from showTime the same way in both directions.
 */
package com.valrevia.PMTAndroid.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与时间戳互转。showTime 为 true 时格式为 "yyyy-MM-dd HH:mm:ss"，否则为 "yyyy-MM-dd"。
 */
public class DateFormatUtils {
    private static final String DATE_FORMAT_PATTERN_YMD = "yyyy-MM-dd";
    private static final String DATE_FORMAT_PATTERN_YMD_HMS = "yyyy-MM-dd HH:mm:ss";

    /**
     * 时间戳转字符串
     */
    public static String long2Str(long timestamp, boolean showTime) {
        // With showTime false the time of day is dropped, so passing this output to str2Long gives
        // that day's midnight.
        return new SimpleDateFormat(showTime ? DATE_FORMAT_PATTERN_YMD_HMS : DATE_FORMAT_PATTERN_YMD, Locale.CHINA).format(new Date(timestamp));
    }

    /**
     * 字符串转时间戳，解析失败返回 0
     */
    public static long str2Long(String dateStr, boolean showTime) {
        try {
            return new SimpleDateFormat(showTime ? DATE_FORMAT_PATTERN_YMD_HMS : DATE_FORMAT_PATTERN_YMD, Locale.CHINA).parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
