// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps), which can't run here because the maps SDK only
// draws through the Google Play services app, which no host here has. Makes the camera moves the code asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(from -> new CameraPosition(latLng, zoom, from.tilt, from.bearing));
    }

    /**
     * Centres on the bounds at the largest zoom whose 256-unit world still shows the whole span (the stand-in has
     * no drawn surface to measure, so the padding is not taken off).
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(from -> {
            double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
            double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
            double zoom = Math.min(Math.log(360 / lngSpan), Math.log(180 / latSpan)) / Math.log(2);
            return new CameraPosition(bounds.getCenter(), (float) Math.max(2, Math.min(21, zoom)), from.tilt, from.bearing);
        });
    }
}
