/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class Polyline: a line kept by the stand-in map
 * (the real SDK needs AMap's native map engine, which cannot run under Robolectric).
 */
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = new PolylineOptions().addAll(options.getPoints()).width(options.getWidth())
                .color(options.getColor());
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public int getColor() {
        return options.getColor();
    }
}
