/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class BitmapDescriptor (the real SDK needs AMap's
 * native map engine, which cannot run under Robolectric). Holds a bitmap, or a drawable resource id
 * that the MapView decodes when it draws; neither means the default marker.
 */
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap, decoding the resource with the given resources on first use; null if none. */
    public Bitmap resolve(Resources resources) {
        if (bitmap == null && resourceId != 0 && resources != null) {
            try {
                bitmap = BitmapFactory.decodeResource(resources, resourceId);
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }
}
