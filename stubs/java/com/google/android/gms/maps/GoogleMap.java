// Stand-in for Google Play services' GoogleMap (the map host isn't available here): map objects and camera are plain state.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface CancelableCallback { void onFinish(); void onCancel(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnInfoWindowLongClickListener { void onInfoWindowLongClick(Marker marker); }
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker); void onMarkerDrag(Marker marker); void onMarkerDragEnd(Marker marker);
    }
    public interface InfoWindowAdapter { View getInfoWindow(Marker marker); View getInfoContents(Marker marker); }
    public interface OnPolygonClickListener { void onPolygonClick(Polygon polygon); }
    public interface OnGroundOverlayClickListener { void onGroundOverlayClick(GroundOverlay groundOverlay); }

    private static final ExecutorService tileLoader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "map tiles");
        thread.setDaemon(true);
        return thread;
    });

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private float minZoom = 2, maxZoom = 21;
    private final int[] padding = new int[4];
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnPolygonClickListener onPolygonClickListener;
    private OnGroundOverlayClickListener onGroundOverlayClickListener;

    /** The map shows in view; when its size changes, the camera reports idle over the new visible region. */
    GoogleMap(View view) {
        this.view = view;
        view.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            if (r - l != oldR - oldL || b - t != oldB - oldT) handler.post(this::onCameraChanged);
        });
    }

    public final Marker addMarker(MarkerOptions options) { return add(markers, new Marker(options, markers)); }
    public final Polygon addPolygon(PolygonOptions options) { return add(polygons, new Polygon(options, polygons)); }
    public final Polyline addPolyline(PolylineOptions options) { return add(polylines, new Polyline(options, polylines)); }
    public final GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return add(groundOverlays, new GroundOverlay(options, groundOverlays));
    }
    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = add(tileOverlays, new TileOverlay(options, tileOverlays));
        loadTiles();
        return overlay;
    }

    private static <T> T add(List<T> list, T item) {
        list.add(item);
        return item;
    }

    public final CameraPosition getCameraPosition() { return cameraPosition; }
    public final Projection getProjection() {
        return new Projection(cameraPosition, view.getWidth(), view.getHeight(), density(), padding);
    }
    public final UiSettings getUiSettings() { return uiSettings; }
    public final int getMapType() { return mapType; }
    public final void setMapType(int type) { mapType = type; }
    public final boolean isMyLocationEnabled() { return myLocationEnabled; }
    /**
     * In this stub, only the flag is stored; the real map also draws the user's location and
     * throws SecurityException when location permission is missing.
     */
    public final void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public void setMinZoomPreference(float zoom) { minZoom = zoom; }
    public void setMaxZoomPreference(float zoom) { maxZoom = zoom; }
    public void resetMinMaxZoomPreference() { minZoom = 2; maxZoom = 21; }
    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom;
    }

    /** Jumps to the update's camera now; the move and idle listeners hear of it from the main looper. */
    public final void moveCamera(CameraUpdate update) {
        cameraPosition = target(update);
        handler.post(this::onCameraChanged);
    }

    /** Reaches the update's camera once durationMs have passed, then tells the listeners and the callback. */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        CameraPosition target = target(update);
        // This stub jumps to the target once the delay ends and reports a single move. The real
        // map moves the camera gradually, calling the move listener repeatedly, and calls onCancel
        // when another camera change interrupts it, which never happens here.
        handler.postDelayed(() -> {
            cameraPosition = target;
            onCameraChanged();
            if (callback != null) callback.onFinish();
        }, durationMs);
    }

    private CameraPosition target(CameraUpdate update) {
        CameraPosition target = update.apply(cameraPosition, view.getWidth() - padding[0] - padding[2],
                view.getHeight() - padding[1] - padding[3], density());
        float zoom = Math.max(minZoom, Math.min(maxZoom, target.zoom));
        return new CameraPosition(target.target, zoom, target.tilt, target.bearing);
    }

    private float density() { return view.getResources().getDisplayMetrics().density; }

    private void onCameraChanged() {
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        loadTiles();
    }

    /** Asks every visible tile overlay, off the main thread, for the tiles that cover the visible region. */
    private void loadTiles() {
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        LatLngBounds bounds = getProjection().getVisibleRegion().latLngBounds;
        int zoom = Math.max(0, (int) cameraPosition.zoom);
        int last = (1 << zoom) - 1;
        int x1 = Math.min(last, (int) (Projection.x(bounds.southwest.longitude) * (last + 1)));
        int x2 = Math.min(last, (int) (Projection.x(bounds.northeast.longitude) * (last + 1)));
        int y1 = Math.min(last, (int) (Projection.y(bounds.northeast.latitude) * (last + 1)));
        int y2 = Math.min(last, (int) (Projection.y(bounds.southwest.latitude) * (last + 1)));
        for (TileOverlay overlay : tileOverlays) {
            if (!overlay.isVisible()) continue;
            for (int x = x1; x <= x2; x++) {
                for (int y = y1; y <= y2; y++) {
                    int tileX = x, tileY = y;
                    tileLoader.execute(() -> overlay.load(tileX, tileY, zoom));
                }
            }
        }
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) { onCameraIdleListener = listener; }
    public final void setOnCameraMoveListener(OnCameraMoveListener listener) { onCameraMoveListener = listener; }
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }
    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { onInfoWindowClickListener = listener; }
    // No info window is drawn, dragged or long-pressed here: these listeners are never called.
    public final void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {}
    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {}
    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {}
    public final void setOnPolygonClickListener(OnPolygonClickListener listener) { onPolygonClickListener = listener; }
    public final void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
        onGroundOverlayClickListener = listener;
    }

    // Stand-in only: what the map holds, and the user's taps on it (the real map takes them from touches).
    public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }
    public List<Polygon> getPolygons() { return Collections.unmodifiableList(polygons); }
    public List<Polyline> getPolylines() { return Collections.unmodifiableList(polylines); }
    public List<GroundOverlay> getGroundOverlays() { return Collections.unmodifiableList(groundOverlays); }
    public List<TileOverlay> getTileOverlays() { return Collections.unmodifiableList(tileOverlays); }

    /** Unless the listener consumes the tap, the map centres the marker and opens its info window. */
    public void click(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            marker.showInfoWindow();
        }
    }

    public void clickInfoWindow(Marker marker) {
        if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
    }

    public void click(Polygon polygon) {
        if (polygon.isClickable() && onPolygonClickListener != null) onPolygonClickListener.onPolygonClick(polygon);
    }

    public void click(GroundOverlay overlay) {
        if (overlay.isClickable() && onGroundOverlayClickListener != null) {
            onGroundOverlayClickListener.onGroundOverlayClick(overlay);
        }
    }
}
