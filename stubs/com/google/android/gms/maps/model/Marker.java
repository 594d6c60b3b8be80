// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (the real maps library needs Google Play
// services on a device): a marker on the stand-in GoogleMap. It keeps its state, and remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final String id;
    private final Collection<Marker> owner;
    private final BitmapDescriptor icon;
    private final String title;
    private final String snippet;
    private final float zIndex;
    private final boolean draggable;
    private LatLng position;
    private boolean visible;

    /** Made by the stand-in GoogleMap.addMarker; owner is the map's list of markers. */
    public Marker(String id, MarkerOptions options, Collection<Marker> owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.zIndex = options.getZIndex();
        this.draggable = options.isDraggable();
        this.visible = options.isVisible();
    }

    public String getId() { return id; }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latlng) {
        if (latlng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = latlng;
    }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public BitmapDescriptor getIcon() { return icon; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public float getZIndex() { return zIndex; }
    public boolean isDraggable() { return draggable; }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + (title != null ? " '" + title + "'" : "") + "}";
    }
}
