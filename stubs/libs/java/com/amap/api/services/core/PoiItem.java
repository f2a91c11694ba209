/*
 * Stand-in for AMap search SDK (com.amap.api:search) class PoiItem. The real SDK asks AMap's servers,
 * which cannot be reached here; items come from the stand-in place list (amap/places.json).
 * Snippet is the street address, AdName the district; direction and distance are filled for a search
 * around a centre (direction from the centre, e.g. "东北"; distance in metres), else "" and -1.
 */
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String direction;
    private final int distance;

    public PoiItem(LatLonPoint point, String title, String snippet, String provinceName,
                   String cityName, String adName, String direction, int distance) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.direction = direction;
        this.distance = distance;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getDirection() {
        return direction;
    }

    public int getDistance() {
        return distance;
    }

    /** The title, as AMap's PoiItem prints. */
    @Override
    public String toString() {
        return title;
    }
}
