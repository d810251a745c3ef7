// Stand-in for Play services' FusedLocationProviderClient (play-services-location), which can't run here because
// fused location is a device service of the Google Play services app, which no host here has. Hands on to Android's
// LocationManager (whose location a Robolectric run sets through ShadowLocationManager).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location over all of LocationManager's providers, or null when there is none. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(newestKnownLocation(locationManager));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** The stand-in has no fresher fix than the last known one, so it answers with that. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        return getLastLocation();
    }

    /** Registers the PendingIntent with LocationManager's passive provider, which reports every provider's fixes. */
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        try {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.getFastestInterval(), 0, intent);
            return Tasks.forResult(null);
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(PendingIntent intent) {
        locationManager.removeUpdates(intent);
        return Tasks.forResult(null);
    }

    static Location newestKnownLocation(LocationManager locationManager) {
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
