/*
 * Drives the nearby-stops screen, chosen from the drawer, to check the location handling of its
 * base fragment. Without permission, it asks for fine location and requests no updates. Once
 * permission is granted, it requests updates and takes the last known fix, and later fixes replace
 * that one. Stopping the activity ends the updates, and starting it again resumes them. Fixes come
 * from Robolectric's shadow LocationManager, and the assertions read them back through the
 * fragment's currentLocation field.
 */
package com.obmevo.android.chicagocta.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.location.LocationServices;
import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/** The location client of BaseLocationAwareFragment, through the nearby stops screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseLocationAwareFragmentTest {

    @Test
    public void asksForPermissionThenHandsOnFixesWhileStarted() throws Exception {
        TestSupport.startServer();
        // The GPS fix is set before the activity is built, so it is already the last known
        // location when updates begin.
        ShadowLocationManager locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER,
                NearbyBusStopsListFragmentTest.fix(41.8857, -87.6311));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Drawer position 2 is clicked as the user would; position 0 is the weather header.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        // Running the looper commits the fragment transaction, so content_frame then holds the
        // nearby-stops fragment.
        shadowOf(Looper.getMainLooper()).idle();
        NearbyBusStopsListFragment nearby = (NearbyBusStopsListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // connected without permission: the user is asked, and no updates are requested
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertFalse(LocationServices.FusedLocationApi.isRequestingUpdates(nearby));
        assertEquals(null, nearby.currentLocation);

        // The grant goes into the shadow application first, so permission checks made while
        // handling the result succeed. The result is then delivered to the activity as the system
        // would deliver it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LocationServices.FusedLocationApi.isRequestingUpdates(nearby));
        // The first fix the fragment gets is the last known one set at the top of the test.
        assertEquals(41.8857, nearby.currentLocation.getLatitude(), 1e-9);

        // A simulated fix replaces the current location once the looper has run.
        locationManager.simulateLocation(NearbyBusStopsListFragmentTest.fix(41.9037, -87.6314));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(41.9037, nearby.currentLocation.getLatitude(), 1e-9);

        // stopping the screen stops the updates, starting it again connects and asks again
        controller.pause().stop();
        // The lifecycle requires pause before stop; the stopped state alone is enough to end the
        // updates.
        assertFalse(LocationServices.FusedLocationApi.isRequestingUpdates(nearby));
        // Only start is called, with no resume, and permission is already granted, so updates are
        // requested again without another dialog.
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LocationServices.FusedLocationApi.isRequestingUpdates(nearby));
    }
}
