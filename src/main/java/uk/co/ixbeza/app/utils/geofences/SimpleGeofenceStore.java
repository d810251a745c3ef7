/*
 * Writes each geofence's five fields to a private SharedPreferences file under keys built from the
 * geofence id. clearGeofence removes the same five keys.
 */
package uk.co.ixbeza.app.utils.geofences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the registered geofences in their own SharedPreferences file, keyed by geofence id.
 */
public class SimpleGeofenceStore {
    private static final String SHARED_PREFERENCES = "SharedPreferences_Geofences";
    private static final String KEY_PREFIX = "uk.co.ixbeza.app.geofence.KEY_";

    private final SharedPreferences mPrefs;

    public SimpleGeofenceStore(Context context) {
        mPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setGeofence(String id, SimpleGeofence geofence) {
        // SharedPreferences has no double type, so the coordinates are stored as raw long bits and
        // lose no precision. Read them back with Double.longBitsToDouble. apply writes to disk
        // asynchronously.
        mPrefs.edit()
                .putLong(key(id, "LATITUDE"), Double.doubleToRawLongBits(geofence.getLatitude()))
                .putLong(key(id, "LONGITUDE"), Double.doubleToRawLongBits(geofence.getLongitude()))
                .putFloat(key(id, "RADIUS"), geofence.getRadius())
                .putLong(key(id, "EXPIRATION_DURATION"), geofence.getExpirationDuration())
                .putInt(key(id, "TRANSITION_TYPE"), geofence.getTransitionType())
                .apply();
    }

    /**
     * Removing keys that were never set does nothing, so clearing an unknown id is harmless.
     */
    public void clearGeofence(String id) {
        mPrefs.edit()
                .remove(key(id, "LATITUDE"))
                .remove(key(id, "LONGITUDE"))
                .remove(key(id, "RADIUS"))
                .remove(key(id, "EXPIRATION_DURATION"))
                .remove(key(id, "TRANSITION_TYPE"))
                .apply();
    }

    /**
     * Id "g1" and field "RADIUS" give "uk.co.ixbeza.app.geofence.KEY_g1_RADIUS".
     */
    private static String key(String id, String fieldName) {
        return KEY_PREFIX + id + "_" + fieldName;
    }
}
