/*
 * Checks the arrivals screen of a train station: row order and colours, pull-to-refresh, the
 * favorite menu items and what they write to the database, and how rows are built from an XML
 * arrivals feed. A station is reached either through the drawer, Red Line and Fullerton, or by
 * calling activity.onStationSelected with a cached feed. loaded() idles the main looper and waits
 * until the fragment has a list adapter, which is how each test knows a load has finished.
 */
package com.obmevo.android.chicagocta.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.TestSupport;
import com.obmevo.android.chicagocta.data.DatabaseHelper;
import com.obmevo.android.chicagocta.model.Favorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrainStationPredictionsListFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private TrainStationPredictionsListFragment loaded() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        final TrainStationPredictionsListFragment fragment = (TrainStationPredictionsListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestSupport.waitFor("arrivals", () -> fragment.getListAdapter() != null);
        return fragment;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the default colour of the row's round colour button, which shows the arrival's line
     * colour.
     */
    private static int colour(View row) {
        return ((GradientDrawable) row.findViewById(R.id.itemColorButton).getBackground()).getColor().getDefaultColor();
    }

    private static View[] rows(ListView list) {
        View[] rows = new View[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        return rows;
    }

    /** "make" or "remove": the favorite item the menu shows. */
    private String favoriteItemShown(TrainStationPredictionsListFragment fragment) {
        // onCreateOptionsMenu is called on a fresh RoboMenu, so the result reflects the fragment's
        // current favorite state rather than a menu the activity built earlier.
        Menu menu = new RoboMenu(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        boolean make = menu.findItem(R.id.action_make_favorite).isVisible();
        // One item should be visible and the other hidden; equal visibility yields both or none,
        // which no assertion expects.
        return make == menu.findItem(R.id.action_remove_favorite).isVisible() ? "both or none" : make ? "make" : "remove";
    }

    @Test
    public void stationArrivalsSortedAndColouredRefreshAndFavorite() throws Exception {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        final TrainLineListFragment lines = (TrainLineListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestSupport.waitFor("train lines", () -> lines.getListAdapter().getCount() == 3);
        lines.getListView().performItemClick(null, 0, 0); // Red Line
        shadowOf(Looper.getMainLooper()).idle();
        final TrainLineStopsListFragment stations = (TrainLineStopsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestSupport.waitFor("stations", () -> stations.getListAdapter().getCount() == 11);
        stations.getListView().performItemClick(null, 9, 0); // Fullerton
        TrainStationPredictionsListFragment fragment = loaded();

        Map<String, Integer> colourOfHeadSign = new HashMap<>();
        colourOfHeadSign.put("Howard", 0xffc60c30);
        colourOfHeadSign.put("95th/Dan Ryan", 0xffc60c30);
        colourOfHeadSign.put("Kimball", 0xff62361b);
        colourOfHeadSign.put("Loop", 0xff62361b);
        View[] rows = rows(fragment.getListView());
        // Row 0 is a header with the station name; arrivals start at row 1.
        assertEquals("Fullerton", text(rows[0], R.id.stop_name));
        // Two trains per line and direction: Red and Brown, each way.
        assertEquals(9, rows.length);
        int last = -1;
        // The loop starts at 1 to skip the header; last starts at -1 so the first arrival passes,
        // and each minute count must be at least the one before it.
        for (int i = 1; i < rows.length; i++) {
            String minutes = text(rows[i], R.id.itemPrediction);
            assertTrue(minutes, minutes.matches("\\d+ min"));
            int n = Integer.parseInt(minutes.split(" ")[0]);
            assertTrue("sorted by minutes", n >= last);
            last = n;
            // The row colour must be the line colour of its headsign: Red for Howard and 95th/Dan
            // Ryan, Brown for Kimball and Loop.
            assertEquals(colourOfHeadSign.get(text(rows[i], R.id.itemHeadSign)).intValue(), colour(rows[i]));
        }

        // Pull to refresh loads the arrivals again and ends the spinner.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView();
        // SwipeRefreshLayout has no public getter for its refresh listener, so reflection reads
        // the private mListener field and the test calls onRefresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ListAdapter before = fragment.getListAdapter();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing clears the adapter at once, so loaded() can then wait for a new one;
        // assertNotSame shows the arrivals were loaded again rather than kept.
        assertNull(fragment.getListAdapter());
        fragment = loaded();
        assertNotSame(before, fragment.getListAdapter());
        assertEquals(9, fragment.getListAdapter().getCount());
        assertFalse(swipe.isRefreshing());

        DatabaseHelper db = new DatabaseHelper(activity);
        assertEquals("make", favoriteItemShown(fragment));
        shadowOf(activity).clickMenuItem(R.id.action_make_favorite);
        // Making a favorite stores a RAIL row keyed by stop id 41220, with the station name, route
        // list and coordinates passed on from the stations screen.
        Favorite favorite = db.getFavoriteByStopId("41220");
        assertEquals("RAIL", favorite.getType());
        assertEquals("Fullerton", favorite.getProviderName());
        assertEquals("RD,BR", favorite.getRouteList());
        assertEquals(41.9253, favorite.getLatitude(), 1e-9);
        assertEquals("Stop saved to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("remove", favoriteItemShown(fragment));

        shadowOf(activity).clickMenuItem(R.id.action_remove_favorite);
        // Removing deletes the row, so the lookup returns null and the menu offers make again.
        assertNull(db.getFavoriteByStopId("41220"));
        assertEquals("Stop removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("make", favoriteItemShown(fragment));
    }

    private void open(String stationId) {
        // Opens a station straight from the activity with a fixed name and coordinates, and RD as
        // both the route and the route list.
        activity.onStationSelected(stationId, "Test station", 41.9, -87.6, "RD", "RD");
    }

    @Test
    public void feedIsSortedByMinutesFromItsOwnTimestampAndColouredByRouteName() throws Exception {
        // Template of one eta element; the route, destination and arrival time are filled in for
        // each train.
        String eta = "<eta><stpDe>x</stpDe><rt>%s</rt><destNm>%s</destNm><arrT>20200101 %s</arrT></eta>";
        TestSupport.serveFromCache(
                "http://lapi.transitchicago.com/api/1.0/ttarrivals.aspx?key=YOUR_CTA_API_KEY&stpid=777",
                "<ctatt><tmst>20200101 12:00:00</tmst>"
                + String.format(eta, "G", "Harlem", "12:09:59")
                + String.format(eta, "Blue", "O'Hare", "12:07:30")
                + String.format(eta, "Org", "Midway", "12:02:00")
                + String.format(eta, "P", "Linden", "12:00:40")
                + String.format(eta, "Shuttle", "Howard", "12:11:00") + "</ctatt>");
        // Minutes are counted from the feed's tmst of 12:00:00 rather than the current time, and
        // the seconds left over are dropped: 12:00:40 gives 0, 12:07:30 gives 7 and 12:09:59 gives
        // 9.
        open("777");
        View[] rows = rows(loaded().getListView());
        // The rows come out sorted by minutes although the feed lists the trains in another order.
        String[] expected = { "0 min Linden", "2 min Midway", "7 min O'Hare", "9 min Harlem", "11 min Howard" };
        // Colours are chosen by the rt value: P, Org, Blue and G each have their own, and Shuttle,
        // which matches none of them, gets white 0xffffffff.
        int[] colours = { 0xff522398, 0xfff9461c, 0xff00a1de, 0xff009b3a, 0xffffffff };
        assertEquals(6, rows.length);
        for (int i = 1; i < rows.length; i++) {
            assertEquals(expected[i - 1], text(rows[i], R.id.itemPrediction) + " " + text(rows[i], R.id.itemHeadSign));
            assertEquals(colours[i - 1], colour(rows[i]));
        }
    }

    @Test
    public void unknownStationShowsOnlyTheHeader() throws Exception {
        open("9");
        TrainStationPredictionsListFragment fragment = loaded();
        // For station 9 the only row is the header built from the name passed in, and a toast
        // reports the failed load.
        assertEquals(1, fragment.getListAdapter().getCount());
        assertEquals("Test station", text(fragment.getListAdapter().getView(0, null, fragment.getListView()), R.id.stop_name));
        assertEquals("There was an error retrieving data", ShadowToast.getTextOfLatestToast());
    }
}
