// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (the real maps library needs
// Google Play services on a device): the settings of a marker before it is added to a GoogleMap. The stand-in
// map draws nothing, so it keeps only what a marker reports back.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private boolean visible = true;

    public MarkerOptions position(LatLng latlng) {
        this.position = latlng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        this.icon = iconDescriptor;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Snippet, z-index and draggable are ignored here. Google's MarkerOptions keeps them.
     */
    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getPosition() { return position; }
    public BitmapDescriptor getIcon() { return icon; }
    public String getTitle() { return title; }
    public boolean isVisible() { return visible; }
}
