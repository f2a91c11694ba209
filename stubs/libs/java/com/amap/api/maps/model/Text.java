/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class Text: a text label kept by the stand-in map
 * (the real SDK needs AMap's native map engine, which cannot run under Robolectric).
 */
package com.amap.api.maps.model;

public class Text {
    private final LatLng position;
    private final String text;

    public Text(TextOptions options) {
        this.position = options.getPosition();
        this.text = options.getText();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
