// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (the real maps library needs Google
// Play services on a device). An androidx Fragment that shows a plain view and hands a stand-in GoogleMap to
// the callbacks given to getMapAsync, on the main thread, once its view exists.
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

public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
        mapView.setContentDescription("Google Map");
        map = new GoogleMap(mapView);
        deliverPending();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (map != null) deliverPending();
    }

    private void deliverPending() {
        mainHandler.post(() -> {
            GoogleMap ready = map;
            if (ready == null) return;
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback c : callbacks) c.onMapReady(ready);
        });
    }
}
