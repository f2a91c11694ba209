/*
 * Stand-in for AMap search SDK (com.amap.api:search) class GeocodeSearch. The real SDK asks AMap's
 * servers (with an AMap key), which cannot be reached here.
 *
 * Reverse geocoding answers from the stand-in place list (amap/places.json): the nearest place gives
 * province, city, district, township and street (format address = all of them joined, as AMap writes
 * it, e.g. "湖南省长沙市岳麓区岳麓街道麓山南路932号"); with no place within 50 km the address is empty
 * (as for a point at sea). The answer comes on the main looper with code 1000 (success).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.standin.PlaceData;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    static final int SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main looper (posted, so after the caller returns). */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(lookUp(query.getPoint()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnGeocodeSearchListener l = listener;
                if (l != null) {
                    l.onRegeocodeSearched(result, SUCCESS);
                }
            }
        });
    }

    private static RegeocodeAddress lookUp(LatLonPoint point) {
        PlaceData.Place p = point == null ? null : PlaceData.nearest(point.getLatitude(), point.getLongitude());
        if (p == null) {
            return new RegeocodeAddress("", "");
        }
        return new RegeocodeAddress(p.formatAddress(), p.district);
    }
}
