/*
 * Stand-in for AMap search SDK (com.amap.api:search) class GeocodeResult. The real SDK asks AMap's
 * servers, which cannot be reached here. The app only names it in a listener it implements (forward
 * geocoding is never asked for), so it carries nothing.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
    GeocodeResult() {
    }
}
