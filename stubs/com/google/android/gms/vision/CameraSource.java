// Stand-in for Mobile Vision's com.google.android.gms.vision.CameraSource (play-services-vision is left out, and
// the camera is a device that is not here). Once started, it takes its frames from images a caller gives with
// feed(Bitmap), as if the camera saw them, and passes each to the detector (on the caller's thread), which hands
// what it finds to its processor.
package com.google.android.gms.vision;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final Context context;
    private final Detector<?> detector;
    private final Object lock = new Object();
    private boolean started;
    private boolean released;
    private int frameId;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    public CameraSource start() throws IOException {
        synchronized (lock) {
            if (released) throw new IOException("Camera source has been released");
            if (started) return this;
            if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Camera permission not granted");
            }
            started = true;
            return this;
        }
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (surfaceHolder == null) throw new IOException("No preview surface");
        return start();
    }

    public void stop() {
        synchronized (lock) {
            started = false;
        }
    }

    public void release() {
        synchronized (lock) {
            stop();
            released = true;
        }
        detector.release();
    }

    /**
     * The camera sees this image: while started, it becomes the next frame and goes through the detector to its
     * processor. Returns false (and drops the image) when the camera is not running.
     */
    public boolean feed(Bitmap image) {
        Frame frame;
        synchronized (lock) {
            if (!started) return false;
            frame = new Frame.Builder()
                    .setBitmap(image)
                    .setId(frameId++)
                    .setTimestampMillis(SystemClock.elapsedRealtime())
                    .build();
        }
        detector.receiveFrame(frame);
        return true;
    }

    public boolean isStarted() {
        synchronized (lock) {
            return started;
        }
    }

    public static class Builder {
        private final Context context;
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            if (context == null) throw new IllegalArgumentException("No context supplied.");
            if (detector == null) throw new IllegalArgumentException("No detector supplied.");
            this.context = context;
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || width > 1000000 || height <= 0 || height > 1000000) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            // There is no camera to pick a preview size for: frames are the images fed, at their own size.
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            // Fed images are always in focus.
            return this;
        }

        public CameraSource build() {
            return new CameraSource(context, detector);
        }
    }
}
