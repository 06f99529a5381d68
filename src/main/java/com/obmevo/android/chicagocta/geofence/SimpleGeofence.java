package com.obmevo.android.chicagocta.geofence;

import com.google.android.gms.location.Geofence;

/**
 * A circular fence around a favorite stop, kept under the stop id, that reports entering it.
 */
public class SimpleGeofence {

    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private long expirationDuration;

    /**
     * @param radius in meters
     * @param expiration in milliseconds, or Geofence.NEVER_EXPIRE
     */
    public SimpleGeofence(String id, double latitude, double longitude, float radius, long expiration) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expiration;
    }

    public void setExpirationDuration(long expirationDuration) {
        this.expirationDuration = expirationDuration;
    }

    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationDuration)
                .build();
    }
}
