// Stand-in for Play services' LocationResult (play-services-location), which can't run here because fused location
// is a device service of the Google Play services app, which no host here has. Reads the fix that LocationManager
// put in the update intent (the stand-in FusedLocationProviderClient registers the PendingIntent there).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public final class LocationResult {
    private final Location location;

    private LocationResult(Location location) {
        this.location = location;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED);
    }

    /** Null when the intent holds no location. */
    public static LocationResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        return new LocationResult(intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED));
    }

    public Location getLastLocation() {
        return location;
    }
}
