/*
 * Immutable description of one circular geofence. toGeofence converts it to a Play services
 * Geofence on demand, and SimpleGeofenceStore reads it field by field.
 */
package uk.co.ixbeza.app.utils.geofences;

import com.google.android.gms.location.Geofence;

/**
 * A circular geofence around a game location, as kept in SimpleGeofenceStore.
 */
public class SimpleGeofence {
    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionType;

    /**
     * expiration is passed unchanged to setExpirationDuration, so it follows the Geofence API's
     * units and values.
     */
    public SimpleGeofence(String id, double latitude, double longitude, float radius, long expiration, int transitionType) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expiration;
        this.transitionType = transitionType;
    }

    /**
     * Builds a new Geofence on each call. The id becomes its request id, which
     * GeofenceBroadcastReceiver reports back on entry.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setTransitionTypes(transitionType)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationDuration)
                .build();
    }

    /**
     * These getters are package-private, so only classes in this package, such as the store, can
     * read the fields.
     */
    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    float getRadius() {
        return radius;
    }

    long getExpirationDuration() {
        return expirationDuration;
    }

    int getTransitionType() {
        return transitionType;
    }
}
