/*
 * Checks how GeoFencingHelperFragment registers and removes geofences when it is constructed
 * straight from the activity. Each test calls the helper, idles the main looper so queued work
 * runs, then reads GeofencingApi.registered, a static map keyed by fence id. setUp clears that map
 * so one test's fences don't reach the next. Whether an add registers anything depends on the
 * fine-location permission, which each test grants itself.
 */
package com.obmevo.android.chicagocta.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingRequest;
import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.TestSupport;
import com.obmevo.android.chicagocta.geofence.ReceiveTransitionsIntentService;
import com.obmevo.android.chicagocta.geofence.SimpleGeofence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The fence rules of GeoFencingHelperFragment, used unattached with the activity as the app does. */
@RunWith(RobolectricTestRunner.class)
public class GeoFencingHelperFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        GeofencingApi.registered.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Builds one fence per stop id, all at the same point with radius 150, then idles the looper;
     * passing no ids hands the helper an empty list.
     */
    private void add(GeoFencingHelperFragment helper, String... stopIds) {
        List<SimpleGeofence> fences = new ArrayList<>();
        for (String id : stopIds) fences.add(new SimpleGeofence(id, 41.8857, -87.6311, 150f, 60000));
        helper.addGeofences(fences);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addRegistersANeverExpiringEnterFenceUnderTheStopIdAndRemoveDropsItById() {
        GeoFencingHelperFragment helper = new GeoFencingHelperFragment(activity);
        add(helper, "1828");
        assertTrue("nothing is registered without the location permission", GeofencingApi.registered.isEmpty());

        // The helper that was refused stays in use, so a failed first add must not stop later adds
        // from registering.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        add(helper, "1828", "1832");
        GeofencingApi.Registration fence = GeofencingApi.registered.get("1828");
        assertEquals(150f, fence.geofence.getRadius(), 0f);
        assertEquals(Geofence.NEVER_EXPIRE, fence.geofence.getExpirationDuration());
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, fence.geofence.getTransitionTypes());
        // Expiration is NEVER_EXPIRE and the transition is enter only, with an initial enter
        // trigger so a device already inside the fence fires at once.
        assertEquals(GeofencingRequest.INITIAL_TRIGGER_ENTER, fence.initialTrigger);
        Intent target = shadowOf(fence.pendingIntent).getSavedIntent();
        assertTrue(shadowOf(fence.pendingIntent).isServiceIntent());
        assertEquals(ReceiveTransitionsIntentService.class.getName(), target.getComponent().getClassName());

        // A new helper removes by id, so removal doesn't depend on the helper that added the
        // fence; 1828 goes and 1832 stays.
        new GeoFencingHelperFragment(activity).removeGeofences(Collections.singletonList("1828"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1832"), new ArrayList<>(GeofencingApi.registered.keySet()));

        // Removing by the PendingIntent clears the fences registered with it, here the remaining
        // 1832.
        new GeoFencingHelperFragment(activity).removeGeofences(fence.pendingIntent);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("removing by intent drops the app's fences", GeofencingApi.registered.containsKey("1832"));
    }

    @Test
    public void aHelperConnectsAgainAfterAnEmptyAddAndACallMadeWhileConnectingUsesThatClient() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeoFencingHelperFragment helper = new GeoFencingHelperFragment(activity);
        add(helper);
        // After an empty add, the same helper must connect again for 1828 to register.
        add(helper, "1828");
        assertEquals(Arrays.asList("1828"), new ArrayList<>(GeofencingApi.registered.keySet()));

        // The add and the remove are made back to back without idling, so both come while the
        // client is connecting; only the remove runs, which means 1832 is never added and 1828 is
        // gone.
        helper.addGeofences(Collections.singletonList(new SimpleGeofence("1832", 41.8857, -87.6311, 150f, 60000)));
        helper.removeGeofences(Collections.singletonList("1828"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the last call made while connecting is the one carried out", GeofencingApi.registered.isEmpty());
    }
}
