/*
 * Stand-in helper for the AMap SDKs (com.amap.api:3dmap / location / search), which cannot run here:
 * the map needs AMap's native engine and location/search need AMap's servers. Not part of the real
 * API. It holds the small place list (resource amap/places.json, or the file named by the system
 * property "amap.places.file") that answers reverse geocoding, POI search and location addresses,
 * and the great-circle distance used by AMapUtils and bound searches.
 */
package com.amap.api.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceData {

    public static final double EARTH_RADIUS_M = 6371000.0;

    /** A place farther than this from a point is not taken as that point's address. */
    public static final double MAX_ADDRESS_DISTANCE_M = 50000.0;

    public static final class Place {
        public final String name, type, province, city, district, township, street, number;
        public final double lat, lon;

        Place(JSONObject o) {
            name = o.optString("name");
            type = o.optString("type");
            province = o.optString("province");
            city = o.optString("city");
            district = o.optString("district");
            township = o.optString("township");
            street = o.optString("street");
            number = o.optString("number");
            lat = o.optDouble("lat");
            lon = o.optDouble("lon");
        }

        /** Street and number, e.g. "麓山南路932号". */
        public String address() {
            return street + number;
        }

        /** Province, city, district, township, street and number, as AMap formats an address. */
        public String formatAddress() {
            return province + city + district + township + street + number;
        }
    }

    private static List<Place> places;

    private PlaceData() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try {
                JSONArray array = new JSONObject(read()).getJSONArray("places");
                for (int i = 0; i < array.length(); i++) {
                    list.add(new Place(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                throw new IllegalStateException("AMap stand-in: cannot read the place list", e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    private static String read() throws Exception {
        String file = System.getProperty("amap.places.file");
        InputStream in = file != null && !file.isEmpty() ? new FileInputStream(file)
                : PlaceData.class.getClassLoader().getResourceAsStream("amap/places.json");
        if (in == null) {
            throw new IllegalStateException("resource amap/places.json not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /** Haversine distance in metres on a sphere of the mean Earth radius. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** The place nearest to the point, or null when none lies within MAX_ADDRESS_DISTANCE_M. */
    public static Place nearest(double lat, double lon) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : all()) {
            double d = distance(lat, lon, p.lat, p.lon);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return bestD <= MAX_ADDRESS_DISTANCE_M ? best : null;
    }

    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    /** Compass direction (in Chinese, 8 sectors) from the first point towards the second. */
    public static String direction(double fromLat, double fromLon, double toLat, double toLon) {
        double p1 = Math.toRadians(fromLat), p2 = Math.toRadians(toLat);
        double dl = Math.toRadians(toLon - fromLon);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
        return DIRECTIONS[(int) Math.round(bearing / 45.0) % 8];
    }
}
