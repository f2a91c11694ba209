/*
 * Stand-in for AMap location SDK (com.amap.api:location) interface AMapLocationListener. The real SDK
 * asks AMap's servers, which cannot be reached here; see AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
