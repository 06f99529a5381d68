/*
 * Tests the bus arrivals screen reached through MainActivity.onStopSelected. It covers the header
 * and prediction rows from the test server, and the highlighting and spoken announcement for a
 * requested route, using answers put in Volley's cache. It also covers the toast and lone header
 * after a service error, and the options menu that saves or removes a favorite along with its
 * geofence. GeofencingApi.registered is a static map, so setUp clears it before building a fresh
 * activity.
 */
package com.obmevo.android.chicagocta.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.GeofencingApi;
import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.TestSupport;
import com.obmevo.android.chicagocta.data.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BusStopPredictionsListFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Without clearing, a geofence left by an earlier test could satisfy or break the
        // containsKey checks here.
        GeofencingApi.registered.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * After selecting the stop, the looper commits the fragment. The adapter stays null until the
     * arrivals come back, so open waits for it.
     */
    private BusStopPredictionsListFragment open(String stopId, String routeId) throws Exception {
        activity.onStopSelected(stopId, "Clark & Lake", 41.8857, -87.6311, routeId);
        shadowOf(Looper.getMainLooper()).idle();
        final BusStopPredictionsListFragment fragment = (BusStopPredictionsListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestSupport.waitFor("arrivals", () -> fragment.getListAdapter() != null);
        return fragment;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // The background colour of a prediction row is how highlighted rows are told apart from
        // plain ones.
        return ((ColorDrawable) row.findViewById(R.id.layoutPrediction).getBackground()).getColor();
    }

    /** Puts arrivals (route, minutes pairs) in Volley's cache, which then answers instead of the service. */
    private static void answer(String stopId, Object... routesAndMinutes) throws Exception {
        // Each route and minutes pair becomes one prd element. The timestamp is fixed at 12:00 and
        // the minutes go into the predicted time, so the pair ("22", 4) gives 12:04, an arrival 4
        // minutes away.
        StringBuilder xml = new StringBuilder("<bustime-response>");
        // The arguments must come in pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // routesAndMinutes[i + 1].
        for (int i = 0; i < routesAndMinutes.length; i += 2) {
            xml.append("<prd><tmstmp>20240101 12:00</tmstmp><stpnm>S</stpnm><stpid>").append(stopId)
                    .append("</stpid><rt>").append(routesAndMinutes[i]).append("</rt><rtdir>Northbound</rtdir><des>Howard</des>")
                    .append(String.format(Locale.US, "<prdtm>20240101 12:%02d</prdtm></prd>", routesAndMinutes[i + 1]));
        }
        // The cache key has to equal the request URL the app builds for this stop, or the request
        // goes to the service instead.
        TestSupport.serveFromCache("http://www.ctabustracker.com/bustime/api/v1/getpredictions?key=YOUR_API_KEY&stpid=" + stopId,
                xml.append("</bustime-response>").toString());
    }

    /**
     * Robolectric's speech engine never initializes on its own. This marks US English as available
     * and fires onInit with SUCCESS on the newest engine, so the text the fragment speaks once its
     * engine is ready can be read back.
     */
    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void arrivalsShowHeaderAndRows() throws Exception {
        BusStopPredictionsListFragment fragment = open("1828", null);
        ListView list = fragment.getListView();
        ListAdapter rows = list.getAdapter();
        // That is the header row plus the three arrivals the test server returns for stop 1828.
        assertEquals(4, rows.getCount());
        assertEquals("Clark & Lake (1828)", text(rows.getView(0, null, list), R.id.stop_name));
        View row = rows.getView(1, null, list);
        // Minutes and clock time depend on the server's timestamps, so they are matched by pattern
        // rather than by exact value.
        assertTrue(text(row, R.id.itemPrediction).matches("\\d+ min"));
        assertTrue(text(row, R.id.itemPredictionLocalTime).matches("\\d{1,2}:\\d\\d [AP]M"));
        assertEquals("22", text(row, R.id.itemRouteId));
        assertEquals("Howard", text(row, R.id.itemHeadSign));
    }

    @Test
    public void requestedRouteIsHighlightedAndSpokenAgainOnPullToRefresh() throws Exception {
        // Row 0 is the header, so list indexes 1 to 3 are the three cached arrivals: route 36 in 3
        // minutes, and route 22 in 1 and in 4 minutes.
        answer("1828", "36", 3, "22", 1, "22", 4);
        BusStopPredictionsListFragment fragment = open("1828", "22");
        ListView list = fragment.getListView();
        int gray = activity.getResources().getColor(R.color.gray);
        int white = activity.getResources().getColor(R.color.white);
        assertEquals(white, background(list.getAdapter().getView(1, null, list)));
        assertEquals(gray, background(list.getAdapter().getView(2, null, list)));
        assertEquals(white, background(list.getAdapter().getView(3, null, list)));
        final TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The announcement names route 22's soonest arrival, 1 minute, and not route 36's arrival
        // at 3 minutes.
        assertEquals("The next route 22 bus should arrive in 1 minute", spoken());

        // The new answer has a single route 22 arrival due at the timestamp itself, which is
        // spoken as less than a minute.
        answer("1828", "22", 0);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reflection calls
        // it the way a pull gesture would, and the fragment's root view is that layout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getView())).onRefresh();
        // A refresh creates a new speech engine, so the wait ends when the newest instance is no
        // longer the first one.
        TestSupport.waitFor("new announcement", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != first);
        // That is the header plus the one arrival in the new answer.
        assertEquals(2, fragment.getListAdapter().getCount());
        assertEquals("The next route 22 bus should arrive in less than a minute", spoken());
        // The engine that was replaced has been shut down.
        assertTrue(shadowOf(first).isShutdown());
    }

    @Test
    public void serviceErrorLeavesOnlyTheHeader() throws Exception {
        // The server answers this stop with an error, so the adapter holds only the header row.
        assertEquals(1, open("99999", "22").getListAdapter().getCount());
        assertEquals("There was an error retrieving data", ShadowToast.getTextOfLatestToast());
    }

    private void assertMenuShows(int shown, int hidden) {
        // Running the looper lets the invalidated options menu rebuild before its items'
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(shown).isVisible());
        assertFalse(menu.findItem(hidden).isVisible());
    }

    @Test
    public void menuAddsAndRemovesTheFavoriteWithItsGeofence() throws Exception {
        // Fine-location permission is granted up front so that saving the favorite can also
        // register its geofence.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open("1828", null);
        DatabaseHelper db = new DatabaseHelper(activity);
        assertMenuShows(R.id.action_make_favorite, R.id.action_remove_favorite);

        shadowOf(activity).clickMenuItem(R.id.action_make_favorite);
        assertMenuShows(R.id.action_remove_favorite, R.id.action_make_favorite);
        assertEquals("BUS", db.getFavoriteByStopId("1828").getType());
        assertEquals("Stop saved to favorites", ShadowToast.getTextOfLatestToast());
        // The geofence is stored under the stop id, with a radius of 150, which the Geofence API
        // measures in metres.
        assertEquals(150f, GeofencingApi.registered.get("1828").geofence.getRadius(), 0f);

        shadowOf(activity).clickMenuItem(R.id.action_remove_favorite);
        assertMenuShows(R.id.action_make_favorite, R.id.action_remove_favorite);
        assertNull(db.getFavoriteByStopId("1828"));
        assertFalse(GeofencingApi.registered.containsKey("1828"));
    }
}
