// Stand-in for Mobile Vision's com.google.android.gms.vision.CameraSource (play-services-vision is left out, and
// the camera is a device that is not here). Once started, it takes its frames from images a caller gives with
// feed(Bitmap), as if the camera saw them, and passes each to the detector (on the caller's thread), which hands
// what it finds to its processor.
package com.google.android.gms.vision;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

public class CameraSource {
    private final Context context;
    private final Detector<?> detector;
    private boolean started;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * surfaceHolder is ignored and nothing is opened. Unlike Mobile Vision's start, this declares
     * no IOException.
     */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("no camera permission");
        }
        started = true;
        return this;
    }

    public synchronized void stop() {
        started = false;
    }

    /** Stops the camera and releases the detector, as Mobile Vision's release() does. */
    public synchronized void release() {
        stop();
        detector.release();
    }

    /**
     * For a caller playing the camera (tests): while started, the image becomes the next frame and goes through
     * the detector to its processor. Returns false (and drops the image) when the camera is not running.
     */
    public boolean feed(Bitmap image) {
        synchronized (this) {
            if (!started) return false;
        }
        detector.receiveFrame(new Frame(image));
        return true;
    }

    public static class Builder {
        private final Context context;
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.context = context;
            this.detector = detector;
        }

        /** There is no camera to pick a preview size for: frames are the images fed, at their own size. */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        /** Fed images are always in focus. */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(context, detector);
        }
    }
}
