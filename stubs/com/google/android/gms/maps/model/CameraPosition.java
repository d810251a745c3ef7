// Stand-in for Google Maps' CameraPosition (play-services-maps), which can't run here because the maps SDK only
// draws through the Google Play services app, which no host here has. Where the stand-in map's camera points.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
