/*
 * Runs the geofence transition service under Robolectric and checks which transitions post
 * notifications. The first test goes end to end: with a location at the stop, making that stop a
 * favorite from MainActivity starts ReceiveTransitionsIntentService, and handling the started
 * intent posts a notification that is titled with the stop name and opens MainActivity. The second
 * test stores favorites directly and feeds hand-built geofencing intents to the service.
 */
package com.obmevo.android.chicagocta.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.TestSupport;
import com.obmevo.android.chicagocta.data.DatabaseHelper;
import com.obmevo.android.chicagocta.fragments.NearbyBusStopsListFragmentTest;
import com.obmevo.android.chicagocta.model.Favorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTransitionsIntentServiceTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow keeps every notification posted during the test, so tests can count them and
        // read their extras after the service has run.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void handle(Intent intent) {
        // handleIntent calls the service's onHandleIntent on the test thread, so any notification
        // exists as soon as this returns.
        Robolectric.buildIntentService(ReceiveTransitionsIntentService.class, intent).create().handleIntent();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void makingAFavoriteWhereTheDeviceIsPostsANotificationThatOpensTheApp() throws Exception {
        TestSupport.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The last known location is the stop's own coordinates, as passed to onStopSelected
        // below, so the device is inside the new favorite's fence.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, NearbyBusStopsListFragmentTest.fix(41.8857, -87.6311));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onStopSelected("1828", "Clark & Lake", 41.8857, -87.6311, null);
        // Robolectric's main looper does not run queued tasks until idled, so each UI step is
        // drained before the next one.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_make_favorite);
        shadowOf(Looper.getMainLooper()).idle();

        // The transition must arrive as a started service intent, and the test passes that same
        // intent to the service itself.
        Intent transition = shadowOf(app).getNextStartedService();
        assertEquals(ReceiveTransitionsIntentService.class.getName(), transition.getComponent().getClassName());
        handle(transition);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Clark & Lake", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(text(n), text(n).contains("(#1828)"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void onlyEnteringTheFenceOfAFavoriteNotifies() {
        DatabaseHelper db = new DatabaseHelper(app);
        for (String[] stop : new String[][]{{"1828", "Clark & Lake"}, {"1832", "Clark & Division"}}) {
            Favorite favorite = new Favorite();
            favorite.setProviderId(stop[0]);
            favorite.setProviderName(stop[1]);
            favorite.setType("BUS");
            db.createFavorite(favorite);
        }
        // 99999 matches no stored favorite, so these ids can yield at most two notifications.
        String[] ids = {"1832", "99999", "1828"};
        handle(new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, ids));
        // The error code comes with an enter transition, and it must still suppress every
        // notification.
        handle(new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, 1000)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, ids));
        assertEquals(0, notifications.size());

        handle(new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, ids));
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(2, posted.size());
        // The texts are joined so the check does not depend on the order in which the two
        // notifications were posted.
        String both = text(posted.get(0)) + " / " + text(posted.get(1));
        assertTrue(both, both.contains("Clark & Division (#1832)") && both.contains("Clark & Lake (#1828)"));
    }
}
