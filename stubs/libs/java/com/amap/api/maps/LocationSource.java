/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) interface LocationSource (the real SDK needs
 * AMap's native map engine, which cannot run under Robolectric). When a source is set and the
 * my-location layer is on, the map calls activate() with a listener that takes the source's fixes.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
