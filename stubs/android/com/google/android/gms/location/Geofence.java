// Stand-in for Play services' Geofence: a circular region with a request id, the transitions to
// report and an expiry, built with Geofence.Builder. Java, so Kotlin callers may write
// geofence.requestId or geofence.getRequestId().
package com.google.android.gms.location;

import android.os.SystemClock;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    /**
     * There is no dwell transition here, while Play services also defines
     * GEOFENCE_TRANSITION_DWELL with the value 4 and gives the builder a loitering delay for it.
     */
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;
    private final long expirationTime;

    Geofence(String requestId, double latitude, double longitude, float radius, int transitionTypes,
             long expirationTime) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expirationTime = expirationTime;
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

    public int getTransitionTypes() {
        return transitionTypes;
    }

    /** SystemClock.elapsedRealtime() at which the geofence ends, or NEVER_EXPIRE. */
    public long getExpirationTime() {
        return expirationTime;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius = -1f;
        private int transitionTypes;
        private long duration = 0L;
        private boolean durationSet;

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
            this.duration = durationMillis;
            this.durationSet = true;
            return this;
        }

        /** Fixes are checked as they come, so any delay allowed here is met. */
        public Builder setNotificationResponsiveness(int millis) {
            if (millis < 0) throw new IllegalArgumentException("responsiveness must be >= 0");
            // The value is checked but not kept, unlike Play services, which stores it in the
            // geofence and may delay alerts by up to that many milliseconds.
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) throw new IllegalArgumentException("Request ID not set.");
            if (radius <= 0f || latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
                throw new IllegalArgumentException("Geofence region not set or invalid.");
            }
            if (transitionTypes == 0) throw new IllegalArgumentException("Transition types not set.");
            if (!durationSet) throw new IllegalArgumentException("Expiration not set.");
            long expiry = duration < 0 ? NEVER_EXPIRE : SystemClock.elapsedRealtime() + duration;
            return new Geofence(requestId, latitude, longitude, radius, transitionTypes, expiry);
        }
    }
}
