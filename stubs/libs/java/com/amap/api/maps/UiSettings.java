/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class UiSettings: setters only (the real SDK needs
 * AMap's native map engine, which cannot run under Robolectric). The stand-in map has no tilt or
 * rotation, and draws no location button.
 */
package com.amap.api.maps;

public class UiSettings {
    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
