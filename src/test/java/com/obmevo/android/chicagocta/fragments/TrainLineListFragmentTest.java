/*
 * Checks the train line list opened from drawer row 3: which routes it shows, their colours, the
 * line a tap opens, and the empty-view text when the request fails or no rail route comes back.
 * Each test builds its own activity, which is why open() takes the activity to click through.
 */
package com.obmevo.android.chicagocta.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.TestSupport;
import com.obmevo.android.chicagocta.app.MyVolley;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainLineListFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static TrainLineListFragment open(MainActivity activity) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The row view is passed as null; the drawer's click handler goes by position 3.
        drawer.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        return (TrainLineListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String emptyText(TrainLineListFragment lines) {
        // The list's empty view is a TextView whose text reports how the load ended.
        return ((TextView) lines.getListView().getEmptyView()).getText().toString();
    }

    @Test
    public void drawerRowShowsRailRoutesWithColoursAndTapOpensTheLine() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TrainLineListFragment lines = open(activity);
        TestSupport.waitFor("train lines", () -> lines.getListAdapter().getCount() > 0);

        ListView list = lines.getListView();
        String[] names = {"Red Line", "Blue Line", "Brown Line"};
        int[] colours = {0xffc60c30, 0xff00a1de, 0xff62361b};
        // Every row is inflated first with no recycled view, so each is a separate View and the
        // click below can use row 2's view.
        View[] rows = new View[3];
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) rows[i].findViewById(R.id.itemName)).getText().toString());
            GradientDrawable bubble = (GradientDrawable) rows[i].findViewById(R.id.itemColorButton).getBackground();
            // The colour bubble is a GradientDrawable whose colour state list holds the line
            // colour as its default, for example 0xff62361b for Brown Line.
            assertEquals(colours[i], bubble.getColor().getDefaultColor());
        }

        list.performItemClick(rows[2], 2, list.getAdapter().getItemId(2));
        shadowOf(Looper.getMainLooper()).idle();
        TrainLineStopsListFragment stops = (TrainLineStopsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Tapping Brown Line opens its stops screen with route id BR.
        assertEquals("BR", stops.routeId);
    }

    @Test
    public void aFailedRequestShowsTheErrorAndNoRailRoutesNoData() throws Exception {
        // Port 1 on the loopback address makes the routes request fail, so the empty view shows
        // the error text.
        System.setProperty(MyVolley.API_BASE_URL, "http://127.0.0.1:1");
        final TrainLineListFragment failed = open(Robolectric.buildActivity(MainActivity.class).setup().get());
        TestSupport.waitFor("the error", () -> "There was an error retrieving data".equals(emptyText(failed)));

        // The cached response holds only a route of type 3, which leaves no rail route, so the
        // next activity shows No data found instead of rows.
        TestSupport.serveFromCache("https://transit-api.example/api/where/routes-for-agency/70.json?key=YOUR_API_KEY",
                "{\"data\":{\"list\":[{\"id\":\"22\",\"type\":3,\"longName\":\"Clark\"}]}}");
        final TrainLineListFragment busOnly = open(Robolectric.buildActivity(MainActivity.class).setup().get());
        TestSupport.waitFor("no data", () -> "No data found".equals(emptyText(busOnly)));
    }
}
