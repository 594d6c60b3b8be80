// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (the real maps library needs Google Play
// services on a device). A plain map: it keeps what the app adds (markers, lines), the camera, map type,
// traffic flag, padding and marker click listener, works camera moves out in Web Mercator against its view's
// size, and lets a caller (a test) list what is on it and tap a marker.
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private final int[] padding = new int[4];
    private OnMarkerClickListener markerClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("a marker needs a position");
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        return line;
    }

    /** Removes every marker and line. */
    public void clear() {
        for (Marker m : new ArrayList<>(markers)) m.remove();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = clamp(update.applyTo(this));
    }

    /** The stand-in does not animate: the camera ends where the update says at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, tileSizePx(this) * Math.pow(2, camera.zoom), centreX(), centreY());
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public int getMapType() { return mapType; }
    public void setMapType(int type) { this.mapType = type; }

    public boolean isTrafficEnabled() { return trafficEnabled; }
    public void setTrafficEnabled(boolean enabled) { this.trafficEnabled = enabled; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { this.markerClickListener = listener; }

    // ---- for a caller playing the user (tests) ----

    /** What is on the map now. */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }

    /**
     * A tap on a marker: the marker click listener runs; if there is none or it returns false, the map centres
     * on the marker.
     */
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker)) throw new IllegalArgumentException("the marker is not on this map");
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return true;
        // The real map also opens the marker's info window on this default tap. This one only
        // moves the camera.
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return false;
    }

    // ---- internals ----

    private static CameraPosition clamp(CameraPosition p) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom));
        return zoom == p.zoom ? p : new CameraPosition(p.target, zoom);
    }

    int[] padding() {
        return padding;
    }

    /** The view's width, or the screen's while the view has not been laid out yet. */
    int widthPx() {
        // Before layout, the real map's newLatLngBounds throws. Here the screen size stands in, so
        // the move succeeds.
        int w = view.getWidth();
        return w > 0 ? w : metrics().widthPixels;
    }

    int heightPx() {
        int h = view.getHeight();
        return h > 0 ? h : metrics().heightPixels;
    }

    private double centreX() {
        return padding[0] + (widthPx() - padding[0] - padding[2]) / 2.0;
    }

    private double centreY() {
        return padding[1] + (heightPx() - padding[1] - padding[3]) / 2.0;
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }

    /** The world is 256 dp wide at zoom 0. */
    static double tileSizePx(GoogleMap map) {
        return 256.0 * map.metrics().density;
    }

    /** Web Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}
