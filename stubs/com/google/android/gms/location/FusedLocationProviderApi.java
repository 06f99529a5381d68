// Stands in for Play services' fused location provider: hands on the device location from
// Android's LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The newest last known fix of the GPS and network providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : PROVIDERS) {
            if (!manager.getAllProviders().contains(provider)) continue;
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Hands the last known fix to the listener on the main thread, then every new fix that the
     * LocationManager reports, until removeLocationUpdates.
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        LocationManager manager = manager(client);
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0, relay, Looper.getMainLooper());
            }
        }
        relays.put(listener, relay);
        final Location last = getLastLocation(client);
        if (last != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the updates were removed or asked for again in the meantime.
                    if (relays.get(listener) == relay) listener.onLocationChanged(last);
                }
            });
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = relays.remove(listener);
        if (relay != null) manager(client).removeUpdates(relay);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /** Whether updates for this listener are asked for and not removed (for tests). */
    public boolean isRequestingUpdates(LocationListener listener) {
        return relays.containsKey(listener);
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
