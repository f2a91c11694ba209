/*
 * Generates a four-character image code. createBitmap picks the characters, stores them in code,
 * and draws them plus three random lines on a 120 by 40 white bitmap; getCode returns the last
 * stored text. One shared instance holds code, so each createBitmap call replaces it for every
 * caller, and getCode returns null before the first call.
 */
package com.valrevia.PMTAndroid.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 本地生成图形验证码
 */
public class CodeUtils {
    private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static CodeUtils codeUtils;
    private final Random random = new Random();
    private String code;

    public static CodeUtils getInstance() {
        if (codeUtils == null) {
            codeUtils = new CodeUtils();
        }
        return codeUtils;
    }

    //生成验证码图片
    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();
        Bitmap bitmap = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(28);
        paint.setFakeBoldText(true);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            // Characters start at x = 10, 37, 64 and 91 on a baseline at y = 30, and colour
            // channels stay below 200 so the text stays darker than the white background.
            canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * 27, 30, paint);
        }
        //干扰线
        for (int i = 0; i < 3; i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }
}
