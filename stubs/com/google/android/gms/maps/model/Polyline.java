// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline (the real maps library needs Google Play
// services on a device): a line on the stand-in GoogleMap, with a copy of its options' points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    /** Made by the stand-in GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
}
