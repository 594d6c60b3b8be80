// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (the real maps library needs Google
// Play services on a device): told when the stand-in SupportMapFragment's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
