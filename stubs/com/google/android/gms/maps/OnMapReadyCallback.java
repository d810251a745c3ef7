// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps), which can't run here because the maps SDK only
// draws through the Google Play services app, which no host here has.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
