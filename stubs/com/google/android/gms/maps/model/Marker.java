// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (the real maps library needs Google Play
// services on a device): a marker on the stand-in GoogleMap. It keeps its state, and remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private final BitmapDescriptor icon;
    private final String title;
    private LatLng position;
    private boolean visible;

    /** Made by the stand-in GoogleMap.addMarker; owner is the map's list of markers. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.visible = options.isVisible();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng latlng) { this.position = latlng; }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public BitmapDescriptor getIcon() { return icon; }
    public String getTitle() { return title; }

    public void remove() {
        owner.remove(this);
    }
}
