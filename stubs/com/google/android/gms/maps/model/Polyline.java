// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline (the real maps library needs Google Play
// services on a device): a line on the stand-in GoogleMap, with a copy of its options' points and look.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final String id;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final float zIndex;

    /** Made by the stand-in GoogleMap.addPolyline. */
    public Polyline(String id, PolylineOptions options) {
        this.id = id;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.zIndex = options.getZIndex();
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public int getColor() { return color; }
    public float getWidth() { return width; }
    public float getZIndex() { return zIndex; }
}
