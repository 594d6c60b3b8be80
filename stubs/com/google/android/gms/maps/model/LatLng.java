// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (play-services-maps needs Google Play
// services on a device, so it is not used here). android-maps-utils (PolyUtil, SphericalUtil) is compiled
// against the real class and reads the public fields latitude/longitude and the (double, double) constructor.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Values are kept as given and compared by identity. Google's LatLng clamps latitude, wraps
     * longitude and compares by value.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
