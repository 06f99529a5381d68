/*
 * Checks the stations screen of a train line: station order in each direction, the coloured dots
 * and connectors on each row, the arrivals screen a station tap opens, and the empty-view texts.
 * The main test goes drawer row 3, then Brown Line, then stations; the others call
 * activity.onTrainLineSelected directly, using responses cached with TestSupport.serveFromCache.
 * Direction changes come from the toggle menu item and are detected by a DataSetObserver on the
 * list adapter.
 */
package com.obmevo.android.chicagocta.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TrainLineStopsListFragmentTest {

    /**
     * Expected ARGB dot colours of the Brown, Blue and Red lines.
     */
    private static final int BROWN = 0xff62361b, BLUE = 0xff00a1de, RED = 0xffc60c30;

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Inflates every row with no recycled view, so each entry is a separate View that can still be
     * inspected after later rows are built.
     */
    private View[] rows(ListView list) {
        View[] rows = new View[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.itemName)).getText().toString();
    }

    /**
     * Returns the dot's GradientDrawable colour, or 0 when the dot isn't VISIBLE, so an unused
     * slot compares equal to 0.
     */
    private static int dot(View row, int id) {
        View dot = row.findViewById(id);
        return dot.getVisibility() == View.VISIBLE ? ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor() : 0;
    }

    /** Picks the other direction from the menu and waits until its stations are in. */
    private void toggleDirection(TrainLineStopsListFragment stops) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_toggle_direction);
        final boolean[] answered = {false};
        // The observer is attached after the click and sets answered when the adapter reports new
        // data, so waitFor ends only once the other direction's stations reach this same adapter.
        stops.getListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        });
        TestSupport.waitFor("other direction", () -> answered[0]);
    }

    private TrainLineStopsListFragment current() {
        return (TrainLineStopsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void lineShowsStationsWithColoursAndConnectorsTogglesAndOpensArrivals() throws Exception {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        final TrainLineListFragment lines = (TrainLineListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestSupport.waitFor("train lines", () -> lines.getListAdapter().getCount() == 3);
        lines.getListView().performItemClick(null, 2, 0); // Brown Line
        shadowOf(Looper.getMainLooper()).idle();
        final TrainLineStopsListFragment stops = current();
        // The stations load after the screen is shown, so the count is awaited before any row is
        // read.
        TestSupport.waitFor("stations", () -> stops.getListAdapter().getCount() > 0);

        View[] rows = rows(stops.getListView());
        assertEquals(7, rows.length);
        assertEquals("Clark/Lake", name(rows[0]));
        assertEquals("Fullerton", name(rows[5]));
        assertEquals("Belmont", name(rows[6]));
        // The current line's colour comes first, then the station's other lines.
        assertEquals(BROWN, dot(rows[0], R.id.line_color_0));
        assertEquals(BLUE, dot(rows[0], R.id.line_color_1));
        // Clark/Lake has two lines, so its third slot reads 0; Fullerton's second dot is Red, and
        // a one-line station such as row 1 shows only Brown.
        assertEquals(0, dot(rows[0], R.id.line_color_2));
        assertEquals(BROWN, dot(rows[5], R.id.line_color_0));
        assertEquals(RED, dot(rows[5], R.id.line_color_1));
        assertEquals(BROWN, dot(rows[1], R.id.line_color_0));
        assertEquals(0, dot(rows[1], R.id.line_color_1));
        // Connectors join the rows in the line's colour; none above the first or below the last.
        assertEquals(View.INVISIBLE, rows[0].findViewById(R.id.line_connector_up).getVisibility());
        assertEquals(BROWN, ((ColorDrawable) rows[0].findViewById(R.id.line_connector_down).getBackground()).getColor());
        assertEquals(BROWN, ((ColorDrawable) rows[6].findViewById(R.id.line_connector_up).getBackground()).getColor());
        assertEquals(View.INVISIBLE, rows[6].findViewById(R.id.line_connector_down).getVisibility());

        toggleDirection(stops);
        rows = rows(stops.getListView());
        assertEquals(7, rows.length);
        // The other direction lists the same seven stations with Fullerton second and Clark/Lake
        // last, the reverse of their places in the first direction.
        assertEquals("Fullerton", name(rows[1]));
        assertEquals("Clark/Lake", name(rows[6]));

        // Tapping Fullerton in the new direction opens its arrivals with the station id, its name,
        // the selected route BR, all of the station's routes as RD,BR, and its coordinates.
        stops.getListView().performItemClick(rows[1], 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        TrainStationPredictionsListFragment arrivals = (TrainStationPredictionsListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("41220", arrivals.stopId);
        assertEquals("Fullerton", arrivals.stopName);
        assertEquals("BR", arrivals.routeId);
        assertEquals("RD,BR", arrivals.routeList);
        assertEquals(41.9253, arrivals.latitude, 1e-9);
        assertEquals(-87.6528, arrivals.longitude, 1e-9);
    }

    @Test
    public void singleStopGroupServesBothDirections() throws Exception {
        // A line with a single stop group: the screen shows that group for the first direction
        // and, with no second group, shows the same group again after the toggle.
        TestSupport.serveFromCache("https://oba.transit.example/api/where/stops-for-route/GR.json?key=YOUR_API_KEY",
                "{\"data\":{\"entry\":{\"stopGroupings\":[{\"stopGroups\":[{\"stopIds\":[\"70_1\",\"70_2\"]}]}]},"
                + "\"references\":{\"routes\":[{\"id\":\"GR\",\"color\":\"009b3a\"}],\"stops\":["
                + "{\"id\":\"70_1\",\"code\":\"1\",\"name\":\"Harlem\",\"routeIds\":[\"GR\"]},"
                + "{\"id\":\"70_2\",\"code\":\"2\",\"name\":\"Oak Park\",\"routeIds\":[\"GR\"]}]}}}");
        activity.onTrainLineSelected("GR");
        shadowOf(Looper.getMainLooper()).idle();
        final TrainLineStopsListFragment stops = current();
        TestSupport.waitFor("stations", () -> stops.getListAdapter().getCount() == 2);
        assertHarlemThenOakPark(rows(stops.getListView()));

        toggleDirection(stops);
        assertHarlemThenOakPark(rows(stops.getListView()));
    }

    @Test
    public void anUnknownLineShowsTheErrorAndALineWithoutGroupingsNoData() throws Exception {
        // Selecting the unknown line ZZ ends with the error text in the list's empty view.
        activity.onTrainLineSelected("ZZ");
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor("the error", () -> "There was an error retrieving data".equals(emptyText()));

        // An entry with an empty stopGroupings array loads without error but yields no stations,
        // so the empty view reads No data found.
        TestSupport.serveFromCache("https://oba.transit.example/api/where/stops-for-route/GR.json?key=YOUR_API_KEY",
                "{\"data\":{\"entry\":{\"stopGroupings\":[]}}}");
        activity.onTrainLineSelected("GR");
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor("no data", () -> "No data found".equals(emptyText()));
    }

    /**
     * Reads the empty view of whichever stations fragment the content frame holds now, so it
     * follows each new selection.
     */
    private String emptyText() {
        return ((TextView) current().getListView().getEmptyView()).getText().toString();
    }

    private static void assertHarlemThenOakPark(View[] rows) {
        assertEquals(2, rows.length);
        assertEquals("Harlem", name(rows[0]));
        assertEquals("Oak Park", name(rows[1]));
        // The dot colour comes from the route's hex color 009b3a with full alpha added, giving
        // 0xff009b3a.
        assertEquals(0xff009b3a, dot(rows[1], R.id.line_color_0));
    }
}
