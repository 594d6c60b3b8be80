// Stand-in for Mobile Vision's com.google.android.gms.vision.Detector (play-services-vision is left out: its
// detectors need Google Play services on a device). A detector finds items in a Frame; frames that a
// CameraSource receives go through receiveFrame to the processor set with setProcessor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private final Object processorLock = new Object();
    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public boolean setFocus(int id) {
        return true;
    }

    public void receiveFrame(Frame frame) {
        Frame.Metadata metadata = new Frame.Metadata(frame.getMetadata());
        SparseArray<T> items = detect(frame);
        Processor<T> target;
        synchronized (processorLock) {
            target = processor;
        }
        if (target == null) {
            throw new IllegalStateException("Detector processor must first be set with setProcessor in order to receive detection results.");
        }
        target.receiveDetections(new Detections<>(items, metadata, isOperational()));
    }

    public void setProcessor(Processor<T> processor) {
        synchronized (processorLock) {
            if (this.processor != null) this.processor.release();
            this.processor = processor;
        }
    }

    public void release() {
        synchronized (processorLock) {
            if (processor != null) {
                processor.release();
                processor = null;
            }
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;
        private final Frame.Metadata frameMetadata;
        private final boolean detectorIsOperational;

        public Detections(SparseArray<T> detectedItems, Frame.Metadata frameMetadata, boolean detectorIsOperational) {
            this.detectedItems = detectedItems;
            this.frameMetadata = frameMetadata;
            this.detectorIsOperational = detectorIsOperational;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }

        public Frame.Metadata getFrameMetadata() {
            return frameMetadata;
        }

        public boolean detectorIsOperational() {
            return detectorIsOperational;
        }
    }
}
