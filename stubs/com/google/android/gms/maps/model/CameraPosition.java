// Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition (the real maps library needs Google
// Play services on a device): where the stand-in map's camera points.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
