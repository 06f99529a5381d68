// Stands in for Play services' LocationRequest: how often the fused provider should report fixes.
package com.google.android.gms.location;

public final class LocationRequest {

    private long interval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
