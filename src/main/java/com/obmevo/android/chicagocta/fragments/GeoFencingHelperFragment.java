/*
 * Registers and removes location geofences through the Play services location API for callers that
 * build it with a context. Each public call stores its request type (ADD, REMOVE_INTENT or
 * REMOVE_LIST) and its data in fields, checks servicesConnected(false), and starts a new
 * GoogleApiClient connection. onConnected reads those fields, sends the matching request, and
 * disconnects once the result arrives. mInProgress allows only one connection at a time. A call
 * made while one is pending overwrites the shared fields and starts no connection of its own.
 * Geofence transitions go to ReceiveTransitionsIntentService through a PendingIntent.
 */
package com.obmevo.android.chicagocta.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.obmevo.android.chicagocta.geofence.ReceiveTransitionsIntentService;
import com.obmevo.android.chicagocta.geofence.SimpleGeofence;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's ValidFragment check is silenced because the only constructor takes an argument.
 */
@SuppressLint("ValidFragment")
public class GeoFencingHelperFragment extends BaseLocationAwareFragment {

    public enum REQUEST_TYPE {ADD, REMOVE_INTENT, REMOVE_LIST}

    private REQUEST_TYPE mRequestType;

    List<Geofence> mGeofenceList;
    List<String> mGeofencesToRemove;
    private GoogleApiClient googleApiClient;
    /**
     * Each added fence gets this expiration, so registered fences stay until they are removed.
     */
    private static final long GEOFENCE_EXPIRATION_TIME = Geofence.NEVER_EXPIRE;
    private PendingIntent pendingIntent;
    /**
     * True from connectClient until a result arrives, the permission is missing, the add list is
     * empty or the connection fails.
     */
    private boolean mInProgress;
    private Context context;

    public GeoFencingHelperFragment(Context context) {
        this.context = context;
        // connectClient replaces this client before every connect, and this one is never
        // connected.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void addGeofences(List<SimpleGeofence> geofences) {
        mGeofenceList = new ArrayList<Geofence>();
        for (SimpleGeofence fence : geofences) {
            // The expiration is set on the caller's own SimpleGeofence objects before each is
            // converted.
            fence.setExpirationDuration(GEOFENCE_EXPIRATION_TIME);
            Log.i(this.getClass().getSimpleName(), fence.toGeofence().toString());
            mGeofenceList.add(fence.toGeofence());
        }
        // The type is recorded even when the services check fails, but no connection starts then.
        mRequestType = REQUEST_TYPE.ADD;
        if (!servicesConnected(false))
            return;
        connectClient();
    }


    public void removeGeofences(PendingIntent intent) {
        mRequestType = REQUEST_TYPE.REMOVE_INTENT;
        if (!servicesConnected(false)) {
            return;
        }
        // The intent is stored only after the services check passes.
        pendingIntent = intent;
        connectClient();
    }

    public void removeGeofences(List<String> geofenceRequestIds) {
        mRequestType = REQUEST_TYPE.REMOVE_LIST;
        if (!servicesConnected(false)) {
            return;
        }
        mGeofencesToRemove = geofenceRequestIds;
        connectClient();
    }

    /**
     * A new client is built for each connect. While one is in progress the field keeps the
     * connecting client, so its onConnected and result callback act on that client.
     */
    private void connectClient() {
        // A call made while a connection is pending returns without connecting. The pending
        // onConnected then uses whatever field values are current.
        if (!mInProgress) {
            mInProgress = true;
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            googleApiClient.connect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(this.getClass().getSimpleName(), "onConnected");

        // The same PendingIntent as adding: one explicit service intent with request code 0. An
        // intent passed to removeGeofences(PendingIntent) is kept for that removal.
        if (mRequestType != REQUEST_TYPE.REMOVE_INTENT) pendingIntent = getTransitionPendingIntent();
        switch (mRequestType) {
            case ADD:
                // Send a request to add the current geofences.
                if (mGeofenceList != null && mGeofenceList.size() > 0) {

                    // Specify geofences and initial triggers
                    GeofencingRequest.Builder geofenceRequestBuilder = new GeofencingRequest.Builder();
                    // INITIAL_TRIGGER_ENTER makes the service report an enter event at once for a
                    // fence the device is already inside.
                    geofenceRequestBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
                    geofenceRequestBuilder.addGeofences(mGeofenceList);

                    GeofencingRequest geofenceRequest = geofenceRequestBuilder.build();
                    // The helper is never attached, so the permission is checked with the context
                    // it was built with. Without fine location permission it disconnects and ends
                    // the request, so a later call connects again.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        mInProgress = false;
                        googleApiClient.disconnect();
                        return;
                    }
                    // The result callback, not this call, clears mInProgress and disconnects, so
                    // the client stays connected until the request is answered.
                    LocationServices.GeofencingApi.addGeofences(
                            googleApiClient,
                            geofenceRequest,
                            pendingIntent
                    ).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            mInProgress = false;
                            if (status.isSuccess()) {
                                Log.d("GeoFenceHelper", "successfully saved geofences");
                            } else {
                                Log.e("GeoFenceHelper", "Registering geofence failed: " + status.getStatusMessage() + " : " + status.getStatusCode());
                            }
                            googleApiClient.disconnect();
                        }
                    });
                } else {
                    // No fences, no request: the client is released at once.
                    mInProgress = false;
                    googleApiClient.disconnect();
                }

                break;
            case REMOVE_INTENT:
                // Removes every geofence registered with this PendingIntent.
                LocationServices.GeofencingApi.removeGeofences(googleApiClient, pendingIntent).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        mInProgress = false;
                        if (status.isSuccess()) {
                            Log.d("GeoFenceHelper", "successfully removed geofences");
                        } else {
                            Log.e("GeoFenceHelper", "Removing geofences failed: " + status.getStatusMessage() + " : " + status.getStatusCode());
                        }
                        googleApiClient.disconnect();
                    }
                });
                break;
            case REMOVE_LIST:
                // Removes fences by request id. FavoritesListFragment passes stop ids here.
                LocationServices.GeofencingApi.removeGeofences(googleApiClient, mGeofencesToRemove).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        mInProgress = false;
                        if (status.isSuccess()) {
                            Log.d("GeoFenceHelper", "successfully removed geofences");
                        } else {
                            Log.e("GeoFenceHelper", "Removing geofences failed: " + status.getStatusMessage() + " : " + status.getStatusCode());
                        }
                        googleApiClient.disconnect();
                    }
                });
                break;
        }
    }

    private PendingIntent getTransitionPendingIntent() {
        // Create an explicit Intent
        Intent intent = new Intent(context, ReceiveTransitionsIntentService.class);
        // Return the PendingIntent
        return PendingIntent.getService(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Clearing the flag lets the next call connect again. The error is only logged, and no
        // resolution is started.
        mInProgress = false;
        // If the connection fails with a user resolvable error
        if (connectionResult.hasResolution()) {
            Log.i(this.getClass().getSimpleName(), "Connection failed. Has resolution");
        } else {
            Log.i(this.getClass().getSimpleName(), "Connection failed. Has no resolution");
        }
    }
}
