/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class Marker (the real SDK needs AMap's native
 * map engine, which cannot run under Robolectric). A marker kept by the stand-in AMap; a marker
 * pinned with setPositionByPixels stays at that screen pixel, and its position is the point under it.
 */
package com.amap.api.maps.model;

import android.graphics.Point;

public class Marker {
    /** The stand-in map's side of a marker: screen projection and the info window. */
    public interface Host {
        LatLng positionAtPixel(int x, int y);

        void setInfoWindowMarker(Marker marker, boolean shown);

        void changed();
    }

    private static int nextId = 1;

    private final String id;
    private final Host host;
    private final MarkerOptions options;
    private Point pinnedPixel;
    private boolean clickable = true;

    public Marker(Host host, MarkerOptions options) {
        synchronized (Marker.class) {
            this.id = "Marker" + (nextId++);
        }
        this.host = host;
        this.options = options.copy();
    }

    public LatLng getPosition() {
        if (pinnedPixel != null) {
            return host.positionAtPixel(pinnedPixel.x, pinnedPixel.y);
        }
        return options.getPosition();
    }

    public void setPosition(LatLng position) {
        pinnedPixel = null;
        options.position(position);
        host.changed();
    }

    /** Fixes the marker to a screen pixel of the map view, so it stays there when the map moves. */
    public void setPositionByPixels(int x, int y) {
        pinnedPixel = new Point(x, y);
        host.changed();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    /** The marker's options, with its current position. */
    public MarkerOptions getOptions() {
        MarkerOptions o = options.copy();
        o.position(getPosition());
        return o;
    }

    public void showInfoWindow() {
        host.setInfoWindowMarker(this, true);
    }

    @Override
    public String toString() {
        return "Marker{" + id + ", title=" + getTitle() + ", position=" + getPosition() + "}";
    }
}
