// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (the real maps library needs Google Play
// services on a device): a camera move made by CameraUpdateFactory, worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * This is an interface here. The real CameraUpdate is a final class with no public methods.
 */
public interface CameraUpdate {
    CameraPosition applyTo(GoogleMap map);
}
