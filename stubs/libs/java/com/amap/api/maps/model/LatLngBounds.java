/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class LatLngBounds: a plain data holder (the real
 * SDK needs AMap's native map engine, which cannot run under Robolectric).
 */
package com.amap.api.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return "southwest=" + southwest + ", northeast=" + northeast;
    }
}
