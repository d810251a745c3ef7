// Stand-in for Play services' GeofencingEvent (play-services-location), which can't run here because geofencing is
// a device service of the Google Play services app, which no host here has. Reads the transition that the stand-in
// GeofencingClient put in the intent it sent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";

    private final int transition;
    private final List<Geofence> geofences;

    private GeofencingEvent(int transition, List<Geofence> geofences) {
        this.transition = transition;
        this.geofences = geofences;
    }

    /** Null when the intent holds no geofencing event. */
    @SuppressWarnings("unchecked")
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            return null;
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1),
                (List<Geofence>) intent.getSerializableExtra(EXTRA_GEOFENCE_LIST));
    }

    /** The stand-in sends no error events. */
    public boolean hasError() {
        return false;
    }

    public int getErrorCode() {
        return -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
