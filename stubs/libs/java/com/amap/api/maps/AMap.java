/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class AMap. The real SDK draws with AMap's native
 * engine (OpenGL, .so libraries), which cannot run under Robolectric on a JVM, and is not on Maven
 * Central in a form that runs here.
 *
 * This map keeps what the app puts on it (markers, polylines, texts), its camera (target, zoom) and
 * its my-location fix; MapView draws them with a Web-Mercator projection. Listeners are called on the
 * main looper after the change, as the real map calls them after a frame: camera listeners for every
 * camera move (the listener set at the time of the move), marker clicks when the MapView is tapped on
 * a marker, the my-location listener for each fix (a failed fix arrives as a Location at 0,0 with
 * extras "errorCode"/"errorInfo").
 * My location: with a LocationSource, the source is activated; without one, an AMapLocationClient
 * (LocationManager-backed, see there) runs in Hight_Accuracy mode, once for types 0/1, else for each fix.
 * Reading back (stand-in only, not AMap API): getStandInMarkers(), getStandInPolylines(); and the
 * real getCameraPosition(), getProjection().
 */
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int LOCATION_TYPE_MAP_FOLLOW = 2;

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;
    private static final double TILE = 256.0;
    private static final double MAX_LAT = 85.05112878;
    /** Padding in pixels around markers that addMarkers(list, true) fits into view. */
    private static final int FIT_PADDING = 40;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public LatLng positionAtPixel(int x, int y) {
            return fromScreen(x, y);
        }

        @Override
        public void setInfoWindowMarker(Marker marker, boolean shown) {
            if (shown) {
                infoWindowMarker = marker;
            } else if (infoWindowMarker == marker) {
                infoWindowMarker = null;
            }
            view.invalidate();
        }

        @Override
        public void changed() {
            view.invalidate();
        }
    };

    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private Marker infoWindowMarker;
    private OnMyLocationChangeListener myLocationListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    private boolean myLocationEnabled;
    private int myLocationType = MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE;
    private LocationSource locationSource;
    private boolean sourceActive;
    private AMapLocationClient internalClient;
    private boolean internalOnce;
    private Location myLocation;
    private boolean myLocationShown;
    private boolean destroyed;

    private final LocationSource.OnLocationChangedListener sourceListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null && sourceActive) {
                onFix(new Location(location));
            }
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    // ---- settings and listeners ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    // ---- overlays ----

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(markerHost, options);
        markers.add(m);
        view.invalidate();
        return m;
    }

    /** Adds the markers; with moveToCenter the camera then fits them all into view. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        double south = 90, north = -90, west = 180, east = -180;
        for (MarkerOptions o : options) {
            Marker m = addMarker(o);
            added.add(m);
            LatLng p = o.getPosition();
            if (p != null) {
                south = Math.min(south, p.latitude);
                north = Math.max(north, p.latitude);
                west = Math.min(west, p.longitude);
                east = Math.max(east, p.longitude);
            }
        }
        if (moveToCenter && south <= north) {
            moveCamera(CameraUpdateFactory.newLatLngBounds(
                    new LatLngBounds(new LatLng(south, west), new LatLng(north, east)), FIT_PADDING));
        }
        return added;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options);
        polylines.add(p);
        view.invalidate();
        return p;
    }

    public Text addText(TextOptions options) {
        Text t = new Text(options);
        texts.add(t);
        view.invalidate();
        return t;
    }

    /** Removes every marker, line and text, and the my-location dot until the next fix. */
    public void clear() {
        clear(false);
    }

    public void clear(boolean keepMyLocation) {
        markers.clear();
        polylines.clear();
        texts.clear();
        infoWindowMarker = null;
        if (!keepMyLocation) {
            myLocationShown = false;
        }
        view.invalidate();
    }

    /** Stand-in only: every marker on the map, in the order added. */
    public List<Marker> getStandInMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in only: every polyline on the map. */
    public List<Polyline> getStandInPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    Marker getInfoWindowMarker() {
        return markers.contains(infoWindowMarker) ? infoWindowMarker : null;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Applied at once (no animation frames); listeners hear of it as for moveCamera. */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    private void applyCamera(CameraUpdate u) {
        LatLng target = camera.target;
        float zoom = camera.zoom;
        if (u.bounds != null) {
            LatLngBounds b = u.bounds;
            double x1 = worldX(b.southwest.longitude, 0), x2 = worldX(b.northeast.longitude, 0);
            double y1 = worldY(b.southwest.latitude, 0), y2 = worldY(b.northeast.latitude, 0);
            target = fromWorld((x1 + x2) / 2, (y1 + y2) / 2, 0);
            double availW = view.getWidth() - 2.0 * u.padding, availH = view.getHeight() - 2.0 * u.padding;
            if (availW > 0 && availH > 0) {
                double dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
                double zx = dx == 0 ? MAX_ZOOM : Math.log(availW / dx) / Math.log(2);
                double zy = dy == 0 ? MAX_ZOOM : Math.log(availH / dy) / Math.log(2);
                zoom = (float) Math.min(zx, zy);
            }
        }
        if (u.target != null) {
            target = u.target;
        }
        if (u.zoom != null) {
            zoom = u.zoom;
        }
        // Only the update's bounds, target and zoom are read, and zoom is clamped to 3..19. Tilt
        // and bearing are always set to 0 here, unlike AMap, whose camera keeps its current tilt
        // and bearing across a move such as newLatLng.
        setCamera(new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), 0f, 0f), true);
    }

    /** Sets the camera; finished=false is a move still in progress (a drag). */
    void setCamera(final CameraPosition position, final boolean finished) {
        camera = position;
        view.invalidate();
        final OnCameraChangeListener l = cameraChangeListener;
        if (l != null && !destroyed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onCameraChange(position);
                    if (finished) {
                        l.onCameraChangeFinish(position);
                    }
                }
            });
        }
    }

    void finishCameraMove() {
        final OnCameraChangeListener l = cameraChangeListener;
        final CameraPosition position = camera;
        if (l != null && !destroyed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onCameraChangeFinish(position);
                }
            });
        }
    }

    // ---- projection (Web Mercator, no tilt or rotation) ----

    private static double worldSize(double zoom) {
        return TILE * Math.pow(2, zoom);
    }

    private static double worldX(double lon, double zoom) {
        return (lon + 180.0) / 360.0 * worldSize(zoom);
    }

    private static double worldY(double lat, double zoom) {
        double phi = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * worldSize(zoom);
    }

    private static LatLng fromWorld(double x, double y, double zoom) {
        double size = worldSize(zoom);
        double lon = x / size * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lon);
    }

    /** Pixel of the point in the map view: x, y. */
    double[] toScreen(LatLng p) {
        double z = camera.zoom;
        double dx = worldX(p.longitude, z) - worldX(camera.target.longitude, z);
        double size = worldSize(z);
        if (dx > size / 2) {
            dx -= size;
        } else if (dx < -size / 2) {
            dx += size;
        }
        double dy = worldY(p.latitude, z) - worldY(camera.target.latitude, z);
        return new double[]{view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy};
    }

    LatLng fromScreen(double x, double y) {
        double z = camera.zoom;
        double wx = worldX(camera.target.longitude, z) + (x - view.getWidth() / 2.0);
        double wy = worldY(camera.target.latitude, z) + (y - view.getHeight() / 2.0);
        return fromWorld(wx, wy, z);
    }

    // ---- my location ----

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocating();
    }

    /** LOCATION_TYPE_LOCATE locates once and centres; MAP_FOLLOW follows every fix. */
    public void setMyLocationType(int type) {
        myLocationType = type;
        applyLocatingMode();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        if (style != null) {
            // Only the location type is taken from the style; its other settings, such as the
            // location interval or the icon, are not kept. This is unlike AMap, which applies
            // them.
            myLocationType = style.getMyLocationType();
        }
        applyLocatingMode();
        view.invalidate();
    }

    public void setLocationSource(LocationSource source) {
        if (source == locationSource) {
            return;
        }
        stopLocating();
        locationSource = source;
        updateLocating();
    }

    Location getShownMyLocation() {
        return myLocationEnabled && myLocationShown ? myLocation : null;
    }

    private boolean onceType() {
        return myLocationType == MyLocationStyle.LOCATION_TYPE_SHOW
                || myLocationType == MyLocationStyle.LOCATION_TYPE_LOCATE;
    }

    /** Restarts the internal location only when the type switches between once and continuous. */
    private void applyLocatingMode() {
        if (internalClient != null && internalOnce != onceType()) {
            internalClient.stopLocation();
            internalClient = null;
            updateLocating();
        }
    }

    private boolean locating() {
        return sourceActive || internalClient != null;
    }

    private void updateLocating() {
        if (!myLocationEnabled || destroyed) {
            stopLocating();
            return;
        }
        if (locating()) {
            return;
        }
        if (locationSource != null) {
            sourceActive = true;
            locationSource.activate(sourceListener);
            return;
        }
        Context context = view.getContext();
        internalClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(false);
        internalOnce = onceType();
        option.setOnceLocation(internalOnce);
        internalClient.setLocationOption(option);
        internalClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location.getErrorCode() == 0) {
                    onFix(new Location(location));
                } else {
                    Location failed = new Location("lbs");
                    Bundle extras = new Bundle();
                    extras.putInt("errorCode", location.getErrorCode());
                    extras.putString("errorInfo", location.getErrorInfo());
                    failed.setExtras(extras);
                    notifyMyLocation(failed);
                }
            }
        });
        internalClient.startLocation();
    }

    private void stopLocating() {
        if (sourceActive) {
            sourceActive = false;
            if (locationSource != null) {
                locationSource.deactivate();
            }
        }
        if (internalClient != null) {
            internalClient.stopLocation();
            internalClient = null;
        }
    }

    private void onFix(Location location) {
        myLocation = location;
        myLocationShown = true;
        view.invalidate();
        boolean centre = myLocationType >= MyLocationStyle.LOCATION_TYPE_LOCATE
                && myLocationType <= MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE;
        if (centre) {
            moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
        notifyMyLocation(location);
    }

    private void notifyMyLocation(final Location location) {
        if (destroyed) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMyLocationChangeListener l = myLocationListener;
                if (l != null && !destroyed) {
                    l.onMyLocationChange(location);
                }
            }
        });
    }

    // ---- lifecycle, from MapView ----

    void destroy() {
        stopLocating();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    void saveState(Bundle out) {
        out.putDouble("amap.standin.lat", camera.target.latitude);
        out.putDouble("amap.standin.lon", camera.target.longitude);
        out.putFloat("amap.standin.zoom", camera.zoom);
    }

    void restoreState(Bundle in) {
        if (in != null && in.containsKey("amap.standin.lat")) {
            camera = new CameraPosition(new LatLng(in.getDouble("amap.standin.lat"), in.getDouble("amap.standin.lon")),
                    in.getFloat("amap.standin.zoom"), 0f, 0f);
        }
    }

    // ---- touch, from MapView ----

    /** The topmost clickable visible marker whose icon covers the pixel, or null. */
    Marker markerAt(float x, float y, MapView.IconSize size) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (!m.isVisible() || !m.isClickable() || m.getPosition() == null) {
                continue;
            }
            double[] p = toScreen(m.getPosition());
            int[] wh = size.of(m);
            float slop = 8f;
            if (x >= p[0] - wh[0] / 2.0 - slop && x <= p[0] + wh[0] / 2.0 + slop
                    && y >= p[1] - wh[1] - slop && y <= p[1] + slop) {
                return m;
            }
        }
        return null;
    }

    /** A tap on a marker: the click listener, and the info window unless the listener consumed it. */
    void clickMarker(Marker m) {
        OnMarkerClickListener l = markerClickListener;
        if (l != null && l.onMarkerClick(m)) {
            return;
        }
        m.showInfoWindow();
    }

    List<Marker> markersForDrawing() {
        return markers;
    }

    List<Polyline> polylinesForDrawing() {
        return polylines;
    }

    List<Text> textsForDrawing() {
        return texts;
    }
}
