/*
 * Stand-in for AMap location SDK (com.amap.api:location) class DPoint, a coordinate pair. The real
 * SDK asks AMap's servers, which cannot be reached here.
 */
package com.amap.api.location;

public class DPoint {
    public DPoint() {
    }
}
