// Stand-in for Play services' LocationRequest (play-services-location), which can't run here because fused location
// is a device service of the Google Play services app, which no host here has. How often updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long fastestInterval = 600000;

    /** Updates come as the location provider gives them; only the fastest interval is read back. */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
