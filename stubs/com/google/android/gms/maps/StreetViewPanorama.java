// Stand-in for Google Maps' com.google.android.gms.maps.StreetViewPanorama (Street View needs Google Play
// services and Google's imagery). There is no imagery here: a position asked for becomes the panorama's
// location, and the change listener is told on the main thread.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {
    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private StreetViewPanoramaLocation location;
    private OnStreetViewPanoramaChangeListener changeListener;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        // This takes the exact position at once. Google's panorama snaps to nearby imagery, or
        // reports null where there is none.
        final StreetViewPanoramaLocation moved = new StreetViewPanoramaLocation(position);
        location = moved;
        mainHandler.post(() -> {
            if (changeListener != null) changeListener.onStreetViewPanoramaChange(moved);
        });
    }

    public StreetViewPanoramaLocation getLocation() {
        return location;
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        this.changeListener = listener;
    }
}
