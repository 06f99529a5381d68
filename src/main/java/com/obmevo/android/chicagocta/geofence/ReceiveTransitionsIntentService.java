/*
 * Handles intents that carry geofence events, on the IntentService worker thread. Error events are
 * logged and dropped, and only enter transitions go further. Each triggering fence's request id is
 * then looked up in DatabaseHelper with getFavoriteByStopId. For each favorite found, notifyNearby
 * posts a notification with the stop's name that opens MainActivity when tapped. The notification
 * id comes from the stop id, so entering the same stop again replaces its notification instead of
 * adding one.
 */
package com.obmevo.android.chicagocta.geofence;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.data.DatabaseHelper;
import com.obmevo.android.chicagocta.model.Favorite;

/**
 * Receives the geofence transitions of favorite stops. Entering a fence posts a notification
 * naming the favorite stop, one per fence, that opens the app.
 */
public class ReceiveTransitionsIntentService extends IntentService {

    private static final String TAG = "ReceiveTransitions";
    /**
     * Used both to create the channel and to build the notification; on Android O and later the
     * two must match or the notification is not shown.
     */
    private static final String CHANNEL_ID = "favorite_stops";

    public ReceiveTransitionsIntentService() {
        super("ReceiveTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // fromIntent gives null for an intent without geofencing data, and such intents are
        // ignored.
        if (event == null) return;
        if (event.hasError()) {
            Log.e(TAG, "Geofence error " + event.getErrorCode());
            return;
        }
        // Exit and dwell transitions end here; only entering a fence notifies.
        if (event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER) return;

        DatabaseHelper db = new DatabaseHelper(this);
        for (Geofence fence : event.getTriggeringGeofences()) {
            // A fence whose favorite was deleted in the meantime is skipped.
            Favorite favorite = db.getFavoriteByStopId(fence.getRequestId());
            if (favorite != null) notifyNearby(favorite);
        }
    }

    private void notifyNearby(Favorite favorite) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves that channel in place, so this
            // runs before every notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Favorite stops nearby",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and the same intent for every stop give one shared PendingIntent, so
        // every notification opens MainActivity the same way.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_map)
                .setContentTitle(favorite.getProviderName())
                .setContentText("You are near your favorite stop " + favorite.getProviderName()
                        + " (#" + favorite.getProviderId() + ")")
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // One notification per stop: the stop id's hash is the notification id.
        manager.notify(favorite.getProviderId().hashCode(), builder.build());
    }
}
