// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (the real maps library needs Google
// Play services on a device). Camera moves are worked out in Web Mercator against the map's size and padding,
// so fitting bounds gives the zoom level a real map of that size would show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        if (latLng == null) throw new NullPointerException("latLng must not be null");
        return new CameraUpdate("newLatLng " + latLng, map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate("zoomTo " + zoom, map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        if (latLng == null) throw new NullPointerException("latLng must not be null");
        return new CameraUpdate("newLatLngZoom " + latLng + " " + zoom, map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
        });
    }

    /** Fits the bounds inside the map's size less its padding and padding px on every side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        if (bounds == null) throw new NullPointerException("bounds must not be null");
        return new CameraUpdate("newLatLngBounds " + bounds + " " + padding, map -> {
            int[] pad = map.padding();
            double width = map.widthPx() - pad[0] - pad[2] - 2.0 * padding;
            double height = map.heightPx() - pad[1] - pad[3] - 2.0 * padding;
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): View size is too small after padding is applied.");
            }
            double tile = GoogleMap.tileSizePx(map);
            double west = bounds.southwest.longitude;
            double east = bounds.northeast.longitude;
            double spanLng = east >= west ? east - west : east - west + 360.0;
            double dx = spanLng / 360.0 * tile;
            double yNorth = GoogleMap.mercatorY(bounds.northeast.latitude);
            double ySouth = GoogleMap.mercatorY(bounds.southwest.latitude);
            double dy = (ySouth - yNorth) * tile;
            double zoomX = dx > 0 ? Math.log(width / dx) / Math.log(2) : GoogleMap.MAX_ZOOM;
            double zoomY = dy > 0 ? Math.log(height / dy) / Math.log(2) : GoogleMap.MAX_ZOOM;
            float zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomX, zoomY)));
            double centreLng = west + spanLng / 2.0;
            double centreLat = GoogleMap.latitudeOf((yNorth + ySouth) / 2.0);
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(new LatLng(centreLat, centreLng), zoom, c.tilt, c.bearing);
        });
    }
}
