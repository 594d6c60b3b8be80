// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (the real maps library needs
// Google Play services on a device). It keeps the drawable a marker image comes from, so a test can tell icons apart.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable id given to fromResource, or 0 for a bitmap. */
    public int getResourceId() {
        return resourceId;
    }
}
