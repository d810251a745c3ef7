// Stand-in for Google Maps' UiSettings (play-services-maps), which can't run here because the maps SDK only draws
// through the Google Play services app, which no host here has. Keeps the map's control switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass = true, rotateGestures = true, myLocationButton = true, zoomControls, mapToolbar = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }
}
