/*
 * Runs the device vibrator once for the given number of milliseconds, looking up the Vibrator
 * system service on each call.
 */
package com.valrevia.PMTAndroid.message;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
