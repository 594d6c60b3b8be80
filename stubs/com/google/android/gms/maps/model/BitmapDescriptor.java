// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (the real maps library needs
// Google Play services on a device). It keeps where the marker image comes from, so a test can tell icons apart.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
