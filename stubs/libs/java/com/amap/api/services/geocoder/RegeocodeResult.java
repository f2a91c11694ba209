/*
 * Stand-in for AMap search SDK (com.amap.api:search) class RegeocodeResult. The real SDK asks AMap's
 * servers, which cannot be reached here.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
