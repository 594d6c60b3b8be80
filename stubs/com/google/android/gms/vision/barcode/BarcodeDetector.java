// Stand-in for Mobile Vision's com.google.android.gms.vision.barcode.BarcodeDetector (play-services-vision is
// left out: its detector needs Google Play services on a device). It reads every QR code in a Frame's bitmap
// with ZXing (com.google.zxing:core, served); QR is the one format the app asks for.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.EnumMap;
import java.util.Map;

public final class BarcodeDetector extends Detector<Barcode> {
    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result[] results = new QRCodeMultiReader().decodeMultiple(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
            for (int i = 0; i < results.length; i++) found.append(i, new Barcode(results[i].getText()));
        } catch (NotFoundException e) {
            // No code in this frame.
        }
        return found;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The formats are ignored and only QR codes are read. Mobile Vision's detector reads the
         * formats asked for.
         */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
