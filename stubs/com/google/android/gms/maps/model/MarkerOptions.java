// Stand-in for Google Maps' MarkerOptions (play-services-maps), which can't run here because the maps SDK only draws
// through the Google Play services app, which no host here has. The position, texts and icon of a marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The stand-in draws nothing, so the anchor point has no use. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
