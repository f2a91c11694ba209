/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class CameraUpdate: a description of a camera
 * move that the stand-in AMap applies (the real SDK needs AMap's native map engine, which cannot run
 * under Robolectric).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
