/*
 * Asks for runtime permissions on behalf of an Activity. verifyStoragePermissions requests the
 * full storage, location and phone-state set under request code 1 when write-storage or fine
 * location is missing. showGPSContacts either opens the location settings screen when the GPS
 * provider is off, or requests coarse and fine location under code 100. It also stores the
 * Activity in the static field that the result callback needs for its Toast, so it must run before
 * that callback.
 */
package com.valrevia.PMTAndroid.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Result handling here shows its Toast through the static activity field rather than through any
 * instance state.
 */
public class PermissionUtils implements ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Only showGPSContacts sets this; it holds the last Activity passed there.
     */
    public static Activity activity;
    /**
     * 定位权限申请请求码
     */
    private static final int PRIVATE_CODE = 1315;
    /**
     * 百度应用读取手机信息权限
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;

    private static LocationManager locationManager;

    /**
     * Request code for PERMISSIONS_STORAGE; onRequestPermissionsResult has no case for it, so
     * those results are ignored here.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * sd卡读写、定位及手机状态权限
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * sd卡读写及定位权限申请
     */
    public static void verifyStoragePermissions(Activity activity)
    {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only write-storage and fine location are checked, but a missing one asks for all five
        // permissions in the array.
        int locationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
        if (locationPermission != PackageManager.PERMISSION_GRANTED)
        {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }

    }

    static final String[] LOCATIONGPS = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

    /**
     * GPS定位权限申请
     */
    public static void showGPSContacts(final Activity activity)
    {
        PermissionUtils.activity = activity;

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        //gps定位服务
        final boolean gpsAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With GPS on, nothing is requested below Android 6.0 (API 23), where permissions are
        // granted at install time.
        if (gpsAvailable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean gpsPermission = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED;
                // True when fine location is not yet granted.
                if (gpsPermission) {
                    ActivityCompat.requestPermissions(activity, LOCATIONGPS, BAIDU_READ_PHONE_STATE);
                }
            }
        }else {
            // On this path no permission is requested; the settings screen's result goes to the
            // Activity's onActivityResult with PRIVATE_CODE.
            Toast.makeText(activity, "系统检测到未开启GPS定位服务,请开启", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(intent, PRIVATE_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case BAIDU_READ_PHONE_STATE:
                // 请求被取消时grantResults数组为空
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Only the first result is checked, which belongs to the first entry of
                    // LOCATIONGPS.
                    Toast.makeText(activity, "你未开启定位权限!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

}
