/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class SmoothMoveMarker (the real SDK needs AMap's
 * native map engine, which cannot run under Robolectric). The app only gives it an icon; it puts
 * nothing on the map until it has points to move along, which the app never sets.
 */
package com.amap.api.maps.utils.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;

public class SmoothMoveMarker {
    public SmoothMoveMarker(AMap map) {
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
    }
}
