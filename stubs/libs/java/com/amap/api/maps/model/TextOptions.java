/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class TextOptions: a plain data holder (the real
 * SDK needs AMap's native map engine, which cannot run under Robolectric).
 */
package com.amap.api.maps.model;

public class TextOptions {
    private LatLng position;
    private String text;

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
