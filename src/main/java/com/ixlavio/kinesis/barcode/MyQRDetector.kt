package com.ixlavio.kinesis.barcode

import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

/**
 * The detector the camera feeds: it hands each frame to the QR BarcodeDetector it wraps, and the
 * codes found go to the processor set on it.
 */
class MyQRDetector(private val detector: BarcodeDetector) : Detector<Barcode>() {

    override fun detect(frame: Frame): SparseArray<Barcode> {
        return detector.detect(frame)
    }

    override fun isOperational(): Boolean {
        return detector.isOperational
    }

    override fun setFocus(id: Int): Boolean {
        return detector.setFocus(id)
    }

    /**
     * The wrapped detector is released too, so it must not be used again after this call.
     */
    override fun release() {
        detector.release()
        super.release()
    }
}
