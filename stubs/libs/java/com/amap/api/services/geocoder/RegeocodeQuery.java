/*
 * Stand-in for AMap search SDK (com.amap.api:search) class RegeocodeQuery. The real SDK asks AMap's
 * servers, which cannot be reached here.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    /** radius in metres; latLonType GeocodeSearch.AMAP (neither is used). */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
