// Stand-in for Google Maps' com.google.android.gms.maps.Projection (the real maps library needs Google Play
// services on a device): converts between map positions and screen pixels for the camera it was taken at,
// in Web Mercator.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double worldPx;
    private final double centreWorldX;
    private final double centreWorldY;
    private final double centreScreenX;
    private final double centreScreenY;

    Projection(CameraPosition camera, double worldPx, double centreScreenX, double centreScreenY) {
        this.worldPx = worldPx;
        this.centreWorldX = (camera.target.longitude + 180.0) / 360.0 * worldPx;
        this.centreWorldY = GoogleMap.mercatorY(camera.target.latitude) * worldPx;
        this.centreScreenX = centreScreenX;
        this.centreScreenY = centreScreenY;
    }

    public Point toScreenLocation(LatLng location) {
        double x = (location.longitude + 180.0) / 360.0 * worldPx - centreWorldX;
        if (x > worldPx / 2) x -= worldPx;
        if (x < -worldPx / 2) x += worldPx;
        double y = GoogleMap.mercatorY(location.latitude) * worldPx - centreWorldY;
        return new Point((int) Math.round(centreScreenX + x), (int) Math.round(centreScreenY + y));
    }

    public LatLng fromScreenLocation(Point point) {
        double worldX = centreWorldX + (point.x - centreScreenX);
        double worldY = centreWorldY + (point.y - centreScreenY);
        double lng = worldX / worldPx * 360.0 - 180.0;
        double lat = GoogleMap.latitudeOf(Math.max(0.0, Math.min(1.0, worldY / worldPx)));
        return new LatLng(lat, lng);
    }
}
