/*
 * Stand-in for AMap location SDK (com.amap.api:location) class AMapLocationClient. The real SDK asks
 * AMap's servers (and needs an AMap key), which cannot be reached here.
 *
 * This one takes fixes from Android's LocationManager (under Robolectric: ShadowLocationManager), with
 * the providers of the mode: Hight_Accuracy gps+network+fused, Battery_Saving network+fused,
 * Device_Sensors gps. startLocation() answers on the main looper: with the newest last known fix of
 * those providers if there is one, else with the next fix LocationManager reports. A one-shot client
 * then stops; a continuous one delivers every later fix too (it is driven by the fixes, not by a timer,
 * so "interval" is not waited for). Coordinates are passed through unchanged (no WGS-84 to GCJ-02 shift).
 * Errors, as AMap numbers them: 12 when neither location permission is granted, 13 when none of the
 * mode's providers is enabled, 15 for a mock fix while setMockEnable(false).
 * With setNeedAddress(true) the address fields come from the nearest place of amap/places.json (none
 * when no place lies within 50 km).
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.standin.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationListener systemListener;
    private int generation;

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option.copy();
    }

    public void startLocation() {
        stopLocation();
        final int run = generation;
        final AMapLocationClientOption opt = option.copy();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (run == generation) {
                    locate(run, opt);
                }
            }
        });
    }

    public void stopLocation() {
        generation++;
        if (systemListener != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(systemListener);
            }
            systemListener = null;
        }
    }

    /** Stops locating and drops the listener; the client is not used again. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate(final int run, final AMapLocationClientOption opt) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliver(error(12, "缺少定位权限"));
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (lm != null) {
            for (String p : providersFor(opt.getLocationMode())) {
                if (lm.getAllProviders().contains(p) && lm.isProviderEnabled(p)) {
                    providers.add(p);
                }
            }
        }
        if (providers.isEmpty()) {
            deliver(error(13, "定位失败，没有开启的定位来源"));
            return;
        }
        Location newest = null;
        try {
            for (String p : providers) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            }
        } catch (SecurityException e) {
            deliver(error(12, "缺少定位权限"));
            return;
        }
        if (newest != null) {
            deliver(toAMapLocation(newest, opt));
            if (opt.isOnceLocation() || run != generation) {
                return;
            }
        }
        systemListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (run != generation) {
                    return;
                }
                if (opt.isOnceLocation()) {
                    stopLocation();
                }
                deliver(toAMapLocation(location, opt));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String p : providers) {
                lm.requestLocationUpdates(p, 0L, 0f, systemListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            stopLocation();
            deliver(error(12, "缺少定位权限"));
        }
    }

    private static String[] providersFor(AMapLocationClientOption.AMapLocationMode mode) {
        switch (mode) {
            case Battery_Saving:
                return new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};
            case Device_Sensors:
                return new String[]{LocationManager.GPS_PROVIDER};
            default:
                return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                        LocationManager.FUSED_PROVIDER};
        }
    }

    @SuppressWarnings("deprecation")
    private static AMapLocation toAMapLocation(Location fix, AMapLocationClientOption opt) {
        if (!opt.isMockEnable() && fix.isFromMockProvider()) {
            return error(15, "定位结果被模拟导致定位失败");
        }
        AMapLocation a = new AMapLocation(fix);
        a.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        a.setErrorInfo("success");
        a.setLocationType(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI);
        if (opt.isNeedAddress()) {
            PlaceData.Place p = PlaceData.nearest(fix.getLatitude(), fix.getLongitude());
            if (p != null) {
                a.setCity(p.city);
                a.setDistrict(p.district);
                a.setStreet(p.street);
                a.setAddress(p.formatAddress());
            }
        }
        return a;
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation a = new AMapLocation("lbs");
        a.setErrorCode(code);
        a.setErrorInfo(info);
        return a;
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener l = listener;
        if (l != null) {
            l.onLocationChanged(location);
        }
    }
}
