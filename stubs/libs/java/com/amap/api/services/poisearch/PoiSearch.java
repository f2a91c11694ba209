/*
 * Stand-in for AMap search SDK (com.amap.api:search) class PoiSearch. The real SDK asks AMap's servers
 * (with an AMap key), which cannot be reached here.
 *
 * Searches the stand-in place list (amap/places.json): a place matches when the keyword (if any)
 * occurs in its name, type or address (street, number, township, district), the category (if any)
 * occurs in its type, the city (if any) is its city or province, and, with a bound, it lies within
 * the bound's radius of the centre (then sorted nearest first, with distance and direction filled).
 * Pages: setPageSize items each; page numbers start at 1 (0 is taken as 1). The answer comes on the
 * main looper with code 1000.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.standin.PlaceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    static final int SUCCESS = 1000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.category = category == null ? "" : category;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        /** A circle of the radius (metres) around the centre. */
        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.range = radiusInMeters;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Answers on the main looper (posted, so after the caller returns). */
    public void searchPOIAsyn() {
        final PoiResult result = search(query, bound);
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnPoiSearchListener l = listener;
                if (l != null) {
                    l.onPoiSearched(result, SUCCESS);
                }
            }
        });
    }

    private static PoiResult search(Query q, SearchBound bound) {
        final List<PoiItem> found = new ArrayList<>();
        for (PlaceData.Place p : PlaceData.all()) {
            if (!q.keyword.isEmpty() && !(p.name.contains(q.keyword) || p.type.contains(q.keyword)
                    || (p.district + p.township + p.street + p.number).contains(q.keyword))) {
                continue;
            }
            if (!q.category.isEmpty() && !p.type.contains(q.category)) {
                continue;
            }
            if (!q.city.isEmpty() && !(p.city.contains(q.city) || q.city.contains(p.city)
                    || p.province.contains(q.city))) {
                continue;
            }
            String direction = "";
            int distance = -1;
            if (bound != null && bound.getCenter() != null) {
                LatLonPoint c = bound.getCenter();
                double d = PlaceData.distance(c.getLatitude(), c.getLongitude(), p.lat, p.lon);
                if (d > bound.getRange()) {
                    continue;
                }
                distance = (int) Math.round(d);
                direction = d < 1 ? "" : PlaceData.direction(c.getLatitude(), c.getLongitude(), p.lat, p.lon);
            }
            found.add(new PoiItem(new LatLonPoint(p.lat, p.lon), p.name, p.address(), p.province,
                    p.city, p.district, direction, distance));
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Integer.compare(a.getDistance(), b.getDistance());
                }
            });
        }
        int size = Math.max(1, q.pageSize);
        int page = Math.max(1, q.pageNum);
        int from = Math.min(found.size(), (page - 1) * size);
        int to = Math.min(found.size(), from + size);
        return new PoiResult(new ArrayList<>(found.subList(from, to)));
    }
}
