/*
 * Drives the nearby-stops screen end to end. setUp grants the fine-location permission, seeds a
 * last known GPS fix at Clark & Lake, opens drawer row 2 and waits until the list holds seven
 * stops from the server that TestSupport starts. Tests then read list rows, the map's markers and
 * the fragment's currentLocation, and feed new fixes through the shadow location manager. Helpers
 * idle the main looper before reading, since fragment changes and map callbacks are posted rather
 * than run at once.
 */
package com.obmevo.android.chicagocta.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.TestSupport;
import com.obmevo.android.chicagocta.model.Stop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NearbyBusStopsListFragmentTest {

    private MainActivity activity;
    private ShadowLocationManager locationManager;
    private NearbyBusStopsListFragment nearby;
    private ListView list;

    /**
     * Counts the fixes made so far across the class; each new fix uses the count to sit one minute
     * further on the elapsed-realtime clock.
     */
    private static long fixes;

    /** A GPS fix a minute after the previous one, so the location manager passes it on. */
    public static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(++fixes * 60_000_000_000L);
        return location;
    }

    /** Opens drawer row 2 with the device at Clark & Lake and waits for the nearby stops. */
    @Before
    public void openNearby() throws Exception {
        TestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(41.8857, -87.6311));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The row view is built from the adapter only so performItemClick has a view to pass;
        // position and id 2 open the nearby screen cast below.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        nearby = (NearbyBusStopsListFragment) screen();
        list = nearby.getView().findViewById(R.id.nearby_list);
        TestSupport.waitFor("nearby stops", () -> list.getAdapter().getCount() == 7);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getMapAsync hands the map to a callback, so the lambda stores it in a one-element array, and
     * the looper is idled so the callback has run before the map is returned.
     */
    private GoogleMap map() {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) nearby.getChildFragmentManager().findFragmentById(R.id.nearby_map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private void assertArrivalsOf(String stopId) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof BusStopPredictionsListFragment);
        assertEquals(stopId, screen().getArguments().getString(BusStopPredictionsListFragment.STOP_ID));
    }

    @Test
    public void nearbyStopsAreListedByRoundedMilesWithMarkersAndARowOpensArrivals() {
        Location here = fix(41.8857, -87.6311);
        double last = -1;
        for (int i = 0; i < 7; i++) {
            Stop stop = (Stop) list.getAdapter().getItem(i);
            View row = list.getAdapter().getView(i, null, list);
            // Metres divided by 160.9344 give tenths of a mile; rounding and then dividing by 10
            // gives miles to one place, for example 804.672 m gives 5 and then 0.5, matching the
            // row's text.
            double miles = Math.round(here.distanceTo(fix(stop.getLatitude(), stop.getLongitude())) / 160.9344) / 10.0;
            // Locale.US keeps the decimal separator a dot whatever the device locale is.
            assertEquals(String.format(Locale.US, "%.1f mi", miles), text(row, R.id.itemDistance));
            assertEquals("#" + stop.getId(), text(row, R.id.itemStopId));
            // last starts at -1 so the first row passes, and equal distances are allowed.
            assertTrue("sorted by distance", miles >= last);
            last = miles;
        }
        assertEquals("Clark & Lake", text(list.getAdapter().getView(0, null, list), R.id.itemName));

        GoogleMap map = map();
        assertEquals(7, map.getMarkers().size());
        // Marker titles are the stop name followed by its id in brackets, and the first marker is
        // the nearest stop.
        assertEquals("Clark & Lake(1828)", map.getMarkers().get(0).getTitle());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertArrivalsOf("1828");
    }

    @Test
    public void aFixWithin25mIsIgnoredAndAFartherOneReloads() throws Exception {
        locationManager.simulateLocation(fix(41.8858, -87.6311)); // about 11 m north
        shadowOf(Looper.getMainLooper()).idle();
        // The fix about 11 m away is under the 25 m threshold, so currentLocation keeps the
        // starting latitude.
        assertEquals(41.8857, nearby.currentLocation.getLatitude(), 1e-9);

        locationManager.simulateLocation(fix(41.9037, -87.6314)); // Clark & Division
        // The farther fix reloads the list; the wait ends once the nearest stop is 1832, and the
        // map camera then follows the new location.
        TestSupport.waitFor("stops near Clark & Division", () -> list.getAdapter().getCount() > 0
                && "1832".equals(((Stop) list.getAdapter().getItem(0)).getId()));
        assertEquals(41.9037, nearby.currentLocation.getLatitude(), 1e-9);
        assertEquals(41.9037, map().getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void toggleHidesAndShowsTheListAndAMarkerInfoWindowOpensArrivals() {
        Button toggle = nearby.getView().findViewById(R.id.map_expand_toggle);
        toggle.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Show list", toggle.getText().toString());
        toggle.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Hide list", toggle.getText().toString());

        GoogleMap map = map();
        Marker marker = null;
        for (Marker m : map.getMarkers()) {
            // Picks the marker whose title ends with stop id 3605; if several matched, the last
            // one would be kept.
            if (m.getTitle().endsWith("(3605)")) marker = m;
        }
        // Clicking the marker shows its info window, and clicking the info window opens that
        // stop's arrivals.
        map.clickMarker(marker);
        assertTrue(marker.isInfoWindowShown());
        map.clickInfoWindow(marker);
        assertArrivalsOf("3605");
    }
}
