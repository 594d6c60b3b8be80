// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (the real maps library needs Google
// Play services on a device). Camera moves are worked out in Web Mercator against the map's size and padding,
// so fitting bounds gives the zoom level a map of that size would show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return map -> new CameraPosition(latLng, map.getCameraPosition().zoom);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return map -> new CameraPosition(map.getCameraPosition().target, zoom);
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return map -> new CameraPosition(latLng, zoom);
    }

    /** Fits the bounds inside the map's size less its padding and padding px on every side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return map -> {
            int[] pad = map.padding();
            double width = map.widthPx() - pad[0] - pad[2] - 2.0 * padding;
            double height = map.heightPx() - pad[1] - pad[3] - 2.0 * padding;
            if (width <= 0 || height <= 0) throw new IllegalStateException("the map is too small for this padding");
            double tile = GoogleMap.tileSizePx(map);
            double west = bounds.southwest.longitude;
            double east = bounds.northeast.longitude;
            // Bounds across the antimeridian (west greater than east) give a negative width here,
            // so the zoom comes from the height alone. The real map wraps such bounds.
            double dx = (east - west) / 360.0 * tile;
            double yNorth = GoogleMap.mercatorY(bounds.northeast.latitude);
            double ySouth = GoogleMap.mercatorY(bounds.southwest.latitude);
            double dy = (ySouth - yNorth) * tile;
            double zoomX = dx > 0 ? Math.log(width / dx) / Math.log(2) : GoogleMap.MAX_ZOOM;
            double zoomY = dy > 0 ? Math.log(height / dy) / Math.log(2) : GoogleMap.MAX_ZOOM;
            float zoom = (float) Math.min(zoomX, zoomY);
            return new CameraPosition(new LatLng(GoogleMap.latitudeOf((yNorth + ySouth) / 2.0), (west + east) / 2.0), zoom);
        };
    }
}
