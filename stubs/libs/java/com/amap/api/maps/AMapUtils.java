/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class AMapUtils (the real SDK needs AMap's native
 * map engine, which cannot run under Robolectric).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.standin.PlaceData;

public final class AMapUtils {
    private AMapUtils() {
    }

    /** Great-circle (haversine) distance between the points, in metres. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        if (a == null || b == null) {
            return 0f;
        }
        return (float) PlaceData.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
