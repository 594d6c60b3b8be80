// Stand-in for Google Maps' com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback (Street View needs
// Google Play services on a device): told when the stand-in panorama is ready.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
