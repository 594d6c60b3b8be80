// Stand-in for Google Maps' com.google.android.gms.maps.SupportStreetViewPanoramaFragment (Street View needs
// Google Play services on a device). An androidx Fragment that shows a plain view and hands a stand-in
// StreetViewPanorama to the callbacks given to getStreetViewPanoramaAsync, on the main thread, once its view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnStreetViewPanoramaReadyCallback> pending = new ArrayList<>();
    private StreetViewPanorama panorama;

    public SupportStreetViewPanoramaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panoramaView = new FrameLayout(inflater.getContext());
        panoramaView.setBackgroundColor(Color.rgb(0x9D, 0xB7, 0xC9));
        panoramaView.setContentDescription("Street View");
        panorama = new StreetViewPanorama();
        deliverPending();
        return panoramaView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        panorama = null;
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        pending.add(callback);
        if (panorama != null) deliverPending();
    }

    private void deliverPending() {
        mainHandler.post(() -> {
            StreetViewPanorama ready = panorama;
            if (ready == null) return;
            List<OnStreetViewPanoramaReadyCallback> callbacks = new ArrayList<>(pending);
            pending.clear();
            for (OnStreetViewPanoramaReadyCallback c : callbacks) c.onStreetViewPanoramaReady(ready);
        });
    }
}
