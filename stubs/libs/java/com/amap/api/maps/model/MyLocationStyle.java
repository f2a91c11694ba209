/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class MyLocationStyle: a plain data holder (the
 * real SDK needs AMap's native map engine, which cannot run under Robolectric). Types 0 and 1 locate
 * once; the others follow every fix. Types 0, 5, 6 and 7 leave the camera where it is.
 */
package com.amap.api.maps.model;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_SHOW = 0;
    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int LOCATION_TYPE_LOCATION_ROTATE = 4;
    public static final int LOCATION_TYPE_FOLLOW_NO_CENTER = 6;

    private int myLocationType = LOCATION_TYPE_LOCATION_ROTATE;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
