// Stand-in for Google Maps' com.google.android.gms.maps.model.StreetViewPanoramaLocation (the real Street View
// needs Google Play services on a device): the panorama the stand-in StreetViewPanorama moved to.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
    public final LatLng position;
    public final String panoId;

    public StreetViewPanoramaLocation(LatLng position, String panoId) {
        this.position = position;
        this.panoId = panoId;
    }

    @Override
    public String toString() {
        return "StreetViewPanoramaLocation{panoId=" + panoId + ", position=" + position + "}";
    }
}
