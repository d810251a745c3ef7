// Stand-in for Play services' GeofencingClient (play-services-location), which can't run here because geofencing is
// a device service of the Google Play services app, which no host here has. Geofences added are checked against
// each new location from Android's LocationManager (passive provider, so every provider's fixes count); an entry
// or exit sends the registered PendingIntent with what GeofencingEvent.fromIntent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Keeps one app-wide set of geofences in a shared Monitor, which is replaced when the application
 * context changes. Each passive-provider fix is checked against every geofence's circle, and the
 * registered PendingIntent is sent on each entry or exit. Unlike Play services, which refuses more
 * than 100 geofences per app, this stub takes any number. It also never reads a geofence's
 * loitering delay or responsiveness.
 */
public class GeofencingClient {
    /** The app's geofences, like the device service they stand in for: one set for the whole app. */
    private static Monitor monitor;

    private final Monitor appMonitor;

    GeofencingClient(Context context) {
        Context app = context.getApplicationContext();
        synchronized (GeofencingClient.class) {
            if (monitor == null || monitor.context != app) {
                monitor = new Monitor(app);
            }
            appMonitor = monitor;
        }
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        try {
            appMonitor.add(request, intent);
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        appMonitor.remove(e -> e.intent.equals(intent));
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        appMonitor.remove(e -> requestIds.contains(e.geofence.getRequestId()));
        return Tasks.forResult(null);
    }

    private static final class Entry {
        final Geofence geofence;
        final PendingIntent intent;
        final long expiresAt;
        boolean inside;

        Entry(Geofence geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
            long duration = geofence.getExpirationDuration();
            expiresAt = duration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + duration;
        }

        boolean contains(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(geofence.getLatitude(), geofence.getLongitude(), location.getLatitude(), location.getLongitude(), distance);
            return distance[0] <= geofence.getRadius();
        }
    }

    private static final class Monitor implements LocationListener {
        final Context context;
        private final LocationManager locationManager;
        private final List<Entry> entries = new ArrayList<>();
        private boolean listening;

        Monitor(Context context) {
            this.context = context;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        synchronized void add(GeofencingRequest request, PendingIntent intent) {
            if (!listening) {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
                listening = true;
            }
            Location last = FusedLocationProviderClient.newestKnownLocation(locationManager);
            List<Geofence> enteredNow = new ArrayList<>();
            for (Geofence geofence : request.getGeofences()) {
                entries.removeIf(e -> e.geofence.equals(geofence));
                Entry entry = new Entry(geofence, intent);
                entry.inside = last != null && entry.contains(last);
                entries.add(entry);
                // Only the enter initial trigger is honoured here. Play services also sends an
                // exit on adding when INITIAL_TRIGGER_EXIT is set and the device is outside. For
                // INITIAL_TRIGGER_DWELL it sends a dwell once the loitering delay has passed
                // inside.
                if (entry.inside && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                        && (geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    enteredNow.add(geofence);
                }
            }
            if (!enteredNow.isEmpty()) {
                send(intent, Geofence.GEOFENCE_TRANSITION_ENTER, enteredNow);
            }
        }

        synchronized void remove(Predicate<Entry> which) {
            entries.removeIf(which);
            if (entries.isEmpty() && listening) {
                locationManager.removeUpdates(this);
                listening = false;
            }
        }

        @Override
        public synchronized void onLocationChanged(Location location) {
            long now = SystemClock.elapsedRealtime();
            entries.removeIf(e -> e.expiresAt <= now);
            Map<PendingIntent, List<Geofence>> entered = new LinkedHashMap<>();
            Map<PendingIntent, List<Geofence>> exited = new LinkedHashMap<>();
            for (Entry entry : entries) {
                boolean inside = entry.contains(location);
                if (inside == entry.inside) {
                    continue;
                }
                entry.inside = inside;
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if ((entry.geofence.getTransitionTypes() & transition) != 0) {
                    (inside ? entered : exited).computeIfAbsent(entry.intent, k -> new ArrayList<>()).add(entry.geofence);
                }
            }
            for (Map.Entry<PendingIntent, List<Geofence>> e : entered.entrySet()) {
                send(e.getKey(), Geofence.GEOFENCE_TRANSITION_ENTER, e.getValue());
            }
            for (Map.Entry<PendingIntent, List<Geofence>> e : exited.entrySet()) {
                send(e.getKey(), Geofence.GEOFENCE_TRANSITION_EXIT, e.getValue());
            }
        }

        private void send(PendingIntent intent, int transition, List<Geofence> geofences) {
            Intent fillIn = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, new ArrayList<>(geofences));
            try {
                intent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                // As the device service does, a cancelled PendingIntent loses its geofences.
                entries.removeIf(entry -> entry.intent.equals(intent));
            }
        }
    }
}
