// Stand-in for Google Maps' com.google.android.gms.maps.model.PolylineOptions (the real maps library needs
// Google Play services on a device): the points of a line before it is added to a GoogleMap. The stand-in map
// draws nothing, so the line's look is not kept.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        return this;
    }

    /** The list of points added, which the app reads and counts. */
    public List<LatLng> getPoints() { return points; }
}
