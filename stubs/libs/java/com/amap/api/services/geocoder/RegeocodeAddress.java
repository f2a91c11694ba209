/*
 * Stand-in for AMap search SDK (com.amap.api:search) class RegeocodeAddress. The real SDK asks AMap's
 * servers, which cannot be reached here; see GeocodeSearch for how it is filled.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String district;

    RegeocodeAddress(String formatAddress, String district) {
        this.formatAddress = formatAddress;
        this.district = district;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getDistrict() {
        return district;
    }
}
