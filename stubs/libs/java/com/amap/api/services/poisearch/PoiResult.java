/*
 * Stand-in for AMap search SDK (com.amap.api:search) class PoiResult. The real SDK asks AMap's
 * servers, which cannot be reached here; see PoiSearch.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
    private final ArrayList<PoiItem> pois;

    PoiResult(ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    /** The items of the page asked for (never null). */
    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
