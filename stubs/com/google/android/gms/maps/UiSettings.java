// Stand-in for Google Maps' UiSettings (play-services-maps), which can't run here because the maps SDK only draws
// through the Google Play services app, which no host here has. No controls are drawn; only the map toolbar's switch,
// which the code reads back, is kept.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbar = true;

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }
}
