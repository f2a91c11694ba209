package com.valrevia.PMTAndroid.utils;

import android.hardware.Camera;

public class CommonUtil {
    /**
     * Tries to open the default camera, and any exception counts as unusable. A handle that opens
     * is released at once so later opens can succeed.
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera camera = null;
        try {
            camera = Camera.open();

        }catch (Exception e){
            canUse = false;
        }
        // Camera.open() may return null when there is no back-facing camera
        if (canUse && camera != null) {
            camera.release();
        }
        return canUse;
    }
}
