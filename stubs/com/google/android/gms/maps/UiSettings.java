// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (the real maps library needs Google Play
// services on a device): keeps which map controls the app turned on or off.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }
    public void setMapToolbarEnabled(boolean enabled) { this.mapToolbarEnabled = enabled; }

    public boolean isCompassEnabled() { return compassEnabled; }
    public void setCompassEnabled(boolean enabled) { this.compassEnabled = enabled; }
}
