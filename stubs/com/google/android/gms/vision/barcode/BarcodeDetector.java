// Stand-in for Mobile Vision's com.google.android.gms.vision.barcode.BarcodeDetector (play-services-vision is
// left out: its detector needs Google Play services on a device). It reads QR codes in a Frame with ZXing
// (com.google.zxing:core, served) from the frame's bitmap: every QR code in the frame.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.EnumMap;
import java.util.Map;

public final class BarcodeDetector extends Detector<Barcode> {
    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        if (frame == null) throw new IllegalArgumentException("No frame supplied.");
        SparseArray<Barcode> found = new SparseArray<>();
        // 0 means every format, as in the real detector.
        if (formats != 0 && (formats & Barcode.QR_CODE) == 0) return found;
        LuminanceSource source = luminance(frame);
        if (source == null) return found;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result[] results = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
            for (int i = 0; i < results.length; i++) {
                String text = results[i].getText();
                found.append(i, new Barcode(Barcode.QR_CODE, text, text));
            }
        } catch (NotFoundException e) {
            // No code in this frame.
        }
        return found;
    }

    private static LuminanceSource luminance(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new RGBLuminanceSource(w, h, pixels);
    }

    public static class Builder {
        private int formats = 0;

        public Builder(Context context) {
        }

        /** A bitwise OR of Barcode formats; only QR_CODE is read here. */
        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
