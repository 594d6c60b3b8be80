// Stand-in for Mobile Vision's com.google.android.gms.vision.Frame (play-services-vision is left out: its
// detectors need Google Play services on a device): an image for a detector, as a Bitmap.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private final Bitmap bitmap;

    Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
