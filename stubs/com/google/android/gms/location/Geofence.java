// Stand-in for Play services' Geofence (play-services-location), which can't run here because geofencing is a device
// service of the Google Play services app, which no host here has. A circle with an id; two geofences with the same
// request id are equal.
package com.google.android.gms.location;

import java.io.Serializable;

/**
 * A final class in this stub, whereas in Play services Geofence is an interface whose instances
 * come from Geofence.Builder.build().
 */
public final class Geofence implements Serializable {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionTypes;

    private Geofence(Builder b) {
        requestId = b.requestId;
        latitude = b.latitude;
        longitude = b.longitude;
        radius = b.radius;
        expirationDuration = b.expirationDuration;
        transitionTypes = b.transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Geofence && requestId.equals(((Geofence) o).requestId);
    }

    @Override
    public int hashCode() {
        return requestId.hashCode();
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (radius <= 0) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            return new Geofence(this);
        }
    }
}
