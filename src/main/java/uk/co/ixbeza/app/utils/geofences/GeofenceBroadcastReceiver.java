/*
 * Turns a Play services geofencing intent into a local broadcast. Errors and enter transitions are
 * forwarded; any other transition is logged and dropped.
 */
package uk.co.ixbeza.app.utils.geofences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

/**
 * Target of the geofencing PendingIntent. Passes each entry on to MainMenuActivity as a local
 * ACTION_GEOFENCE_TRANSITION broadcast carrying the triggered ids ("Geofences"), and each error as
 * ACTION_GEOFENCES_ERROR.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "GeofenceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // A null event leaves nothing to forward, so the intent is ignored.
        if (event == null) {
            return;
        }
        Intent broadcast;
        if (event.hasError()) {
            // The status is text with the numeric code appended: code 5 gives "Geofence error 5".
            broadcast = new Intent("uk.co.ixbeza.app.geofence.ACTION_GEOFENCES_ERROR")
                    .putExtra("uk.co.ixbeza.app.geofence.EXTRA_GEOFENCE_STATUS", "Geofence error " + event.getErrorCode());
        } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            List<Geofence> geofences = event.getTriggeringGeofences();
            // One event can carry several geofences. Their request ids are copied in the order
            // Play services lists them.
            String[] ids = new String[geofences.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = geofences.get(i).getRequestId();
            }
            broadcast = new Intent("uk.co.ixbeza.app.geofence.ACTION_GEOFENCE_TRANSITION").putExtra("Geofences", ids);
        } else {
            // Exit and dwell transitions end here even if they were registered, so nothing is
            // broadcast for them.
            Log.d(TAG, "Ignored geofence transition " + event.getGeofenceTransition());
            return;
        }
        // Both kinds of broadcast carry this category. A receiver's IntentFilter must declare it,
        // or the broadcast will not match.
        broadcast.addCategory("uk.co.ixbeza.app.geofence.CATEGORY_LOCATION_SERVICES");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }
}
