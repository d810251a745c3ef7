// Stand-in for Play services' LocationServices (play-services-location), which can't run here because fused location
// and geofencing are a device service of the Google Play services app, which no host here has. Its clients hand on
// to Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
