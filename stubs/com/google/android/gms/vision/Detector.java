// Stand-in for Mobile Vision's com.google.android.gms.vision.Detector (play-services-vision is left out: its
// detectors need Google Play services on a device). A detector finds items in a Frame; frames that a
// CameraSource receives go through receiveFrame to the processor set with setProcessor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        // Always true here. Mobile Vision's detectors return false until their native libraries
        // are ready.
        return true;
    }

    public boolean setFocus(int id) {
        return true;
    }

    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        Processor<T> target;
        synchronized (this) {
            target = processor;
        }
        if (target != null) target.receiveDetections(new Detections<>(items));
    }

    public synchronized void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public synchronized void release() {
        if (processor != null) processor.release();
        processor = null;
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
