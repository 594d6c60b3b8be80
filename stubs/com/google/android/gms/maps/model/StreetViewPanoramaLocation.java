// Stand-in for Google Maps' com.google.android.gms.maps.model.StreetViewPanoramaLocation (the real Street View
// needs Google Play services on a device): where the stand-in StreetViewPanorama moved to.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
    public final LatLng position;

    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }
}
