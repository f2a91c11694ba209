/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class Projection (the real SDK needs AMap's native
 * map engine, which cannot run under Robolectric). Converts points to pixels of the map view
 * with the Web-Mercator projection of the stand-in AMap (256-pixel world at zoom 0, no tilt or
 * rotation). A test uses it to find where to tap a marker.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        double[] p = map.toScreen(point);
        return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
    }
}
