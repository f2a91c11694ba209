/*
 * Renders a drawable resource, such as a vector, into a new ARGB bitmap at the drawable's
 * intrinsic size.
 */
package com.valrevia.PMTAndroid.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 矢量图（xml）转 Bitmap，用于地图标点和通知图标
 */
public class XmlToBitmap {
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds span the whole canvas so the drawable fills the bitmap; the intrinsic width and
        // height must be positive, or createBitmap throws.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
