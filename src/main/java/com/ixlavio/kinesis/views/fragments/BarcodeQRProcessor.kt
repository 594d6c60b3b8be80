package com.ixlavio.kinesis.views.fragments

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode

/**
 * Takes the codes the camera detects into the scanner screen: the first code's value becomes the
 * IMEI shown in barcodeValue (set on the UI thread, as detections arrive on the camera's thread).
 */
class BarcodeQRProcessor(private val fragment: BarcodeQRFragment) : Detector.Processor<Barcode> {

    override fun release() {
    }

    override fun receiveDetections(detections: Detector.Detections<Barcode>) {
        val barcodes = detections.detectedItems
        // An empty frame leaves the shown value as it was.
        if (barcodes.size() == 0) return
        // Only the first code counts; one without a display value is ignored.
        val value = barcodes.valueAt(0).displayValue ?: return
        fragment.barcodeValue.post {
            // Detections repeat frame after frame, so the text is set only when it changes.
            if (fragment.barcodeValue.text.toString() != value) {
                fragment.barcodeValue.text = value
            }
        }
    }
}
