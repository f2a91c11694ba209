/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap) class MapView. The real view renders with AMap's
 * native OpenGL engine (.so libraries), which cannot run under Robolectric on a JVM.
 *
 * A plain FrameLayout that draws the stand-in AMap: a tile grid, polylines, texts, markers (their
 * bitmap, or a red pin), the my-location dot and the info window of the marker showing one. Touch:
 * a tap on a marker calls the map's marker-click listener (and shows its info window unless the
 * listener returns true); a drag pans the camera (onCameraChange while moving, onCameraChangeFinish
 * on release). Use getMap().getProjection().toScreenLocation(...) to find where to tap.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.Text;

import java.util.List;

public class MapView extends FrameLayout {
    private static final int PIN_W = 32, PIN_H = 44;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    interface IconSize {
        int[] of(Marker m);
    }

    private final IconSize iconSize = new IconSize() {
        @Override
        public int[] of(Marker m) {
            Bitmap b = bitmapOf(m.getIcon());
            return b == null ? new int[]{PIN_W, PIN_H} : new int[]{b.getWidth(), b.getHeight()};
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new AMap(this);
        setWillNotDraw(false);
        setClickable(true);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        map.restoreState(savedInstanceState);
    }

    /**
     * Empty in this stub, so nothing is resumed here; AMap's own MapView resumes its map rendering
     * when the host calls onResume.
     */
    public void onResume() {
    }

    /**
     * Empty in this stub, so nothing is paused here; AMap's own MapView pauses its rendering when
     * the host calls onPause.
     */
    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            map.saveState(outState);
        }
    }

    private Bitmap bitmapOf(BitmapDescriptor d) {
        return d == null ? null : d.resolve(getResources());
    }

    /**
     * This stub reads only a single pointer, as a tap or a one-finger drag that pans. Unlike
     * AMap's view, it has no pinch zoom, rotation or tilt gestures. Extra-pointer events fall
     * through to FrameLayout's default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    pan(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    pan(event.getX() - lastX, event.getY() - lastY);
                    dragging = false;
                    map.finishCameraMove();
                } else {
                    Marker m = map.markerAt(event.getX(), event.getY(), iconSize);
                    if (m != null) {
                        map.clickMarker(m);
                    }
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.finishCameraMove();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void pan(float dx, float dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        CameraPosition c = map.getCameraPosition();
        LatLng target = map.fromScreen(getWidth() / 2.0 - dx, getHeight() / 2.0 - dy);
        map.setCamera(new CameraPosition(target, c.zoom, c.tilt, c.bearing), false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        canvas.drawColor(Color.rgb(242, 239, 233));
        drawGrid(canvas, w, h);
        for (Polyline line : map.polylinesForDrawing()) {
            List<LatLng> points = line.getPoints();
            if (points.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                double[] p = map.toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo((float) p[0], (float) p[1]);
                } else {
                    path.lineTo((float) p[0], (float) p[1]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
        }
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Text t : map.textsForDrawing()) {
            if (t.getPosition() == null || t.getText() == null) {
                continue;
            }
            double[] p = map.toScreen(t.getPosition());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(t.getText(), (float) p[0], (float) p[1], paint);
        }
        Location me = map.getShownMyLocation();
        if (me != null) {
            double[] p = map.toScreen(new LatLng(me.getLatitude(), me.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle((float) p[0], (float) p[1], 9 * density, paint);
            paint.setColor(Color.rgb(0, 112, 217));
            canvas.drawCircle((float) p[0], (float) p[1], 7 * density, paint);
        }
        for (Marker m : map.markersForDrawing()) {
            if (!m.isVisible() || m.getPosition() == null) {
                continue;
            }
            double[] p = map.toScreen(m.getPosition());
            float x = (float) p[0], y = (float) p[1];
            Bitmap b = bitmapOf(m.getIcon());
            if (b != null) {
                canvas.drawBitmap(b, x - b.getWidth() / 2f, y - b.getHeight(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(230, 60, 50));
                canvas.drawCircle(x, y - PIN_H + PIN_W / 2f, PIN_W / 2f, paint);
                Path tip = new Path();
                tip.moveTo(x - PIN_W / 3f, y - PIN_H + PIN_W * 0.8f);
                tip.lineTo(x + PIN_W / 3f, y - PIN_H + PIN_W * 0.8f);
                tip.lineTo(x, y);
                tip.close();
                canvas.drawPath(tip, paint);
            }
        }
        Marker info = map.getInfoWindowMarker();
        if (info != null && info.isVisible() && info.getPosition() != null) {
            drawInfoWindow(canvas, info, density);
        }
    }

    private void drawGrid(Canvas canvas, int w, int h) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(225, 220, 210));
        double[] origin = map.toScreen(new LatLng(0, 0));
        float step = 256f;
        float startX = (float) (((origin[0] % step) + step) % step);
        float startY = (float) (((origin[1] % step) + step) % step);
        for (float x = startX; x < w; x += step) {
            canvas.drawLine(x, 0, x, h, paint);
        }
        for (float y = startY; y < h; y += step) {
            canvas.drawLine(0, y, w, y, paint);
        }
    }

    private void drawInfoWindow(Canvas canvas, Marker m, float density) {
        String title = m.getTitle(), snippet = m.getSnippet();
        if ((title == null || title.isEmpty()) && (snippet == null || snippet.isEmpty())) {
            return;
        }
        double[] p = map.toScreen(m.getPosition());
        int[] wh = iconSize.of(m);
        paint.setTextSize(13 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float line = 16 * density, pad = 6 * density;
        float textW = Math.max(title == null ? 0 : paint.measureText(title), snippet == null ? 0 : paint.measureText(snippet));
        int lines = (title == null || title.isEmpty() ? 0 : 1) + (snippet == null || snippet.isEmpty() ? 0 : 1);
        float bottom = (float) p[1] - wh[1] - 2 * density;
        RectF box = new RectF((float) p[0] - textW / 2 - pad, bottom - lines * line - 2 * pad, (float) p[0] + textW / 2 + pad, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 4 * density, 4 * density, paint);
        paint.setColor(Color.BLACK);
        float y = box.top + pad + line * 0.8f;
        if (title != null && !title.isEmpty()) {
            canvas.drawText(title, (float) p[0], y, paint);
            y += line;
        }
        if (snippet != null && !snippet.isEmpty()) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(snippet, (float) p[0], y, paint);
        }
    }
}
