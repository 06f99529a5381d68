/*
 * Robolectric tests of the route options list shown after a trip is submitted. They check each
 * summary row's start time, duration, coloured leg bars, icons and bus numbers, as well as the
 * empty-result message and the opening of the detail screen. Two tests parse hand-made routes from
 * JSON with Gson and bind them into new or reused view holders, covering recycled rows, very long
 * legs and rail lines without a colour. One test drives the activity lifecycle while directions
 * load, to see the progress dialog close and stay closed.
 */
package android.dixonmobility.com.tripplanner.fragment;

import static android.dixonmobility.com.tripplanner.fragment.TripScreens.row;
import static android.dixonmobility.com.tripplanner.fragment.TripScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.models.googleDirections.Route;
import android.app.Dialog;
import android.dixonmobility.com.tripplanner.models.CustomPlace;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.TestSupport;

import org.joda.time.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TripPlannerRouteOptionsFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TripScreens.start();
    }

    /**
     * Reads the background colour of a view inside the row. That background must be a
     * ColorDrawable, or the cast fails.
     */
    private static int background(View row, int id) {
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    /** A route of one leg taking seconds, with the given steps (JSON objects, comma-separated). */
    private static Route oneLegRoute(int seconds, CharSequence steps) {
        // Gson's lenient parsing accepts the unquoted names and single quotes. For example, 600
        // seconds gives a duration value of 600 and the text '10 mins' by integer division.
        return new Gson().fromJson("{legs:[{duration:{value:" + seconds + ",text:'" + seconds / 60 + " mins'},steps:[" + steps + "]}]}", Route.class);
    }

    @Test
    public void directionsShowAsRouteSummariesAndATapOpensTheDetail() throws Exception {
        RecyclerView list = TripScreens.routes(activity, 41.8966, -87.6313);
        // This origin yields three route rows.
        assertEquals(3, list.getChildCount());
        // The train row's bus-number slot is empty, and the bus row's reads 22.
        View train = row(list, ""), bus = row(list, "22");
        assertTrue(text(train, R.id.routeStartTime).matches("Leaves at \\d{1,2}:\\d\\d [AP]M"));
        assertTrue(text(train, R.id.routeDuration).matches("\\d+ mins?"));
        // Bars past the route's last step are hidden: leg2 is shown while leg3 is gone.
        assertEquals(View.VISIBLE, train.findViewById(R.id.leg2).getVisibility());
        assertEquals(View.GONE, train.findViewById(R.id.leg3).getVisibility());
        // The first bar is gray, and the second takes the red colour of the rail line.
        assertEquals(activity.getResources().getColor(R.color.gray), background(train, R.id.leg0));
        assertEquals(Color.parseColor("#c60c30"), background(train, R.id.leg1));
        assertEquals(View.VISIBLE, train.findViewById(R.id.legicon1).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.bus_color), background(bus, R.id.leg1));
        assertEquals(View.VISIBLE, bus.findViewById(R.id.leg_bus_1).getVisibility());

        // A real touch sequence is used, so the RecyclerView's own click handling opens the
        // detail.
        TripScreens.tap(list, bus);
        Fragment detail = TripScreens.screen(activity);
        assertTrue(detail instanceof TripPlannerRouteDetailFragment);
        ListView steps = detail.getView().findViewById(R.id.planner_directions_list);
        assertEquals("Bus 22 towards Howard", text(steps.getChildAt(2), R.id.trip_planner_item0));
        assertEquals("1 stop to", text(steps.getChildAt(2), R.id.trip_planner_itemSub1));
    }

    @Test
    public void noRoutesShowTheEmptyMessage() throws Exception {
        // For this origin no route comes back, so the list is hidden and the empty message is
        // shown instead.
        RecyclerView list = TripScreens.routes(activity, 41.80, -87.60);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_results_text).getVisibility());
    }

    @Test
    public void recycledRowShowsTheIconOfAWalkOrABusWithoutNumber() throws Exception {
        RecyclerView list = TripScreens.routes(activity, 41.8745, -87.6305);
        TripPlannerRouteOptionsFragment.TripPlanerRouteAdapter adapter =
                (TripPlannerRouteOptionsFragment.TripPlanerRouteAdapter) list.getAdapter();
        // Each holder is first bound to the bus 22 row, so it already shows a bus number, as a
        // recycled view would.
        int bus22 = list.getChildAdapterPosition(row(list, "22"));
        // Minimal steps: a five-minute walk, and a bus whose line carries no number field.
        String walk = "{travel_mode:WALKING,duration:{value:300}}";
        String bus = "{travel_mode:TRANSIT,duration:{value:300},transit_details:{line:{vehicle:{type:BUS}}}}";
        List<Route> routes = new ArrayList<>();
        List<TripPlannerRouteOptionsFragment.TripPlannerRouteSummaryViewHolder> holders = new ArrayList<>();
        // Two orderings, walk then bus and bus then walk, so the second bar slot holds each kind
        // once.
        for (String steps : new String[]{walk + "," + bus, bus + "," + walk}) {
            routes.add(oneLegRoute(600, steps));
            holders.add(adapter.createViewHolder(list, 0));
            adapter.bindViewHolder(holders.get(holders.size() - 1), bus22);
        }
        // Replacing the models and rebinding the same holders checks that the stale bus text and
        // icon visibility are reset.
        adapter.setModels(routes);
        for (int i = 0; i < 2; i++) {
            adapter.bindViewHolder(holders.get(i), i);
            View row = holders.get(i).itemView;
            // Routes without a departure time show Any time.
            assertEquals("Any time", text(row, R.id.routeStartTime));
            assertEquals(View.VISIBLE, row.findViewById(R.id.legicon1).getVisibility());
            // Whichever kind of step it holds, the second slot shows its icon and hides the
            // bus-number label.
            assertEquals(View.GONE, row.findViewById(R.id.leg_bus_1).getVisibility());
        }
    }

    @Test
    public void aLegOfTwentyStepsAndARailLineWithoutColourStillBind() throws Exception {
        RecyclerView list = TripScreens.routes(activity, 41.8745, -87.6305);
        TripPlannerRouteOptionsFragment.TripPlanerRouteAdapter adapter =
                (TripPlannerRouteOptionsFragment.TripPlanerRouteAdapter) list.getAdapter();
        // One 300-second subway step followed by 19 walks of 30 seconds gives 20 steps and 300 +
        // 19 × 30 = 870 seconds, the duration passed below.
        StringBuilder steps = new StringBuilder("{travel_mode:TRANSIT,duration:{value:300},transit_details:{line:{vehicle:{type:SUBWAY}}}}");
        for (int i = 1; i < 20; i++) steps.append(",{travel_mode:WALKING,duration:{value:30}}");
        adapter.setModels(Collections.singletonList(oneLegRoute(870, steps)));
        TripPlannerRouteOptionsFragment.TripPlannerRouteSummaryViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        // A rail line without a colour falls back to the bus colour for its bar.
        assertEquals(activity.getResources().getColor(R.color.bus_color), background(holder.itemView, R.id.leg0));
        // Binding twenty steps must still find a bar view for each of them, so leg18 is shown.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.leg18).getVisibility());
    }

    @Test
    public void leavingWhileTheDirectionsLoadClosesTheDialogAndReturningAsksAgain() throws Exception {
        // The controller is kept so the test can pause, stop, restart and resume the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Submitting starts loading the directions, which shows a progress dialog.
        activity.onFormSubmitted(new CustomPlace(null, null, null, "From", new LatLng(41.8966, -87.6313), null),
                new CustomPlace(null, null, null, "To", new LatLng(41.9035, -87.6316), null), true, new DateTime());
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Leaving the screen while loading must dismiss the progress dialog.
        controller.pause().stop();
        assertFalse(progress.isShowing());

        // After returning, once rows appear, the latest dialog must not be left showing.
        controller.restart().resume();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the directions", () -> list.getChildCount() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
