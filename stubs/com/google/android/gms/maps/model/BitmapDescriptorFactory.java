// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory (the real maps library
// needs Google Play services on a device): makes the icon descriptors the app puts on its markers.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // The image is ignored. Google's descriptor keeps the bitmap.
        return new BitmapDescriptor(0);
    }
}
