// Stand-in for Mobile Vision's com.google.android.gms.vision.barcode.Barcode (play-services-vision is left out:
// its detector needs Google Play services on a device): a code the stand-in BarcodeDetector read.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public final String displayValue;

    Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
