// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (the real maps library needs Google Play
// services on a device): a camera move made by CameraUpdateFactory, worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(GoogleMap map);
    }

    private final Move move;
    private final String description;

    CameraUpdate(String description, Move move) {
        this.description = description;
        this.move = move;
    }

    CameraPosition applyTo(GoogleMap map) {
        return move.apply(map);
    }

    @Override
    public String toString() {
        return "CameraUpdate{" + description + "}";
    }
}
