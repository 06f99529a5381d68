// Stands in for Play services' GeofencingApi: keeps the fences in a process-wide registry, and an
// initial enter trigger fires at once for fences around the device's last known location.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    /** A registered fence with the initial trigger of its request and the intent it reports to. */
    public static final class Registration {
        public final Geofence geofence;
        public final int initialTrigger;
        public final PendingIntent pendingIntent;

        Registration(Geofence geofence, int initialTrigger, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.initialTrigger = initialTrigger;
            this.pendingIntent = pendingIntent;
        }
    }

    /** The registered fences by request id; a fence added again under the same id replaces it. */
    public static final Map<String, Registration> registered = new LinkedHashMap<>();

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        checkConnected(client);
        Location location = LocationServices.FusedLocationApi.getLastLocation(client);
        List<String> entered = new ArrayList<>();
        for (Geofence fence : request.getGeofences()) {
            registered.put(fence.getRequestId(), new Registration(fence, request.getInitialTrigger(), pendingIntent));
            if (location != null
                    && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                    && (fence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) != 0
                    && distanceTo(fence, location) <= fence.getRadius()) {
                entered.add(fence.getRequestId());
            }
        }
        if (!entered.isEmpty()) {
            Intent event = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                    .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, entered.toArray(new String[0]));
            try {
                pendingIntent.send(client.getContext(), 0, event);
            } catch (PendingIntent.CanceledException e) {
                Log.w("GeofencingApi", "initial trigger not delivered", e);
            }
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        checkConnected(client);
        registered.keySet().removeAll(geofenceRequestIds);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        checkConnected(client);
        for (Iterator<Registration> it = registered.values().iterator(); it.hasNext(); ) {
            if (it.next().pendingIntent.equals(pendingIntent)) it.remove();
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /** As the services do, a request on a client that is not connected is refused. */
    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    private static float distanceTo(Geofence fence, Location location) {
        float[] result = new float[1];
        Location.distanceBetween(fence.getLatitude(), fence.getLongitude(),
                location.getLatitude(), location.getLongitude(), result);
        return result[0];
    }
}
