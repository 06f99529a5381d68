/*
 * Robolectric tests of the route detail screen, reached by submitting a trip through MainActivity
 * and tapping the train row among the route options. The first test checks the step list's rows,
 * texts and line colour, then the map's lines and markers. It also checks how taps on a step move
 * the camera between that step and the whole route. The second test taps a step before the map is
 * ready and checks that the camera lands on it once the map arrives.
 */
package android.dixonmobility.com.tripplanner.fragment;

import static android.dixonmobility.com.tripplanner.fragment.TripScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.models.googleDirections.Step;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obmevo.android.chicagocta.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TripPlannerRouteDetailFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TripScreens.start();
    }

    /**
     * Returns the centre of the bounds that span a step's start and end points, which the tests
     * expect as the camera target after zooming to that step.
     */
    private static LatLng center(Step step) {
        return new LatLngBounds.Builder()
                .include(new LatLng(step.getStartLocation().getLat(), step.getStartLocation().getLng()))
                .include(new LatLng(step.getEndLocation().getLat(), step.getEndLocation().getLng())).build().getCenter();
    }

    @Test
    public void stepsFooterAndMapShowTheRouteAndATapZoomsToAStep() throws Exception {
        RecyclerView options = TripScreens.routes(activity, 41.8745, -87.6305);
        // The train row is the one whose bus-number slot is empty.
        TripScreens.tap(options, TripScreens.row(options, ""));
        assertTrue(TripScreens.screen(activity) instanceof TripPlannerRouteDetailFragment);
        ListView list = activity.findViewById(R.id.planner_directions_list);
        // Five rows: the map header, a walking step, the ride, the final destination and the
        // disclaimer footer.
        assertEquals(5, list.getChildCount());
        View ride = list.getChildAt(2);
        Step step = (Step) list.getAdapter().getItem(2);
        assertEquals("Walk to Harrison (3 mins)", text(list.getChildAt(1), R.id.trip_planner_itemSub0));
        assertEquals("Harrison", text(ride, R.id.trip_planner_itemSub0));
        assertEquals("Red Line towards Howard", text(ride, R.id.trip_planner_item0));
        assertEquals("6 stops to", text(ride, R.id.trip_planner_itemSub1));
        assertEquals("Clark/Division", text(ride, R.id.trip_planner_item1));
        // Departure and arrival times are compared against the step's own data rather than fixed
        // text.
        assertEquals(step.getTransitDetails().getDepartureTime().getText(), text(ride, R.id.trip_planner_step_time));
        assertEquals(step.getTransitDetails().getArrivalTime().getText(), text(ride, R.id.trip_planner_step_end_time));
        // The ride's connector line is drawn in the transit line's colour.
        assertEquals(Color.parseColor("#c60c30"), ((ColorDrawable) ride.findViewById(R.id.line_connector).getBackground()).getColor());
        assertEquals("Final Destination", text(list.getChildAt(3), R.id.trip_planner_item0));
        assertEquals("Walking directions are in beta. Use caution - this route may be missing sidewalks or pedestrian paths.\n"
                + activity.getString(R.string.trip_planner_disclaimer), text(list.getChildAt(4), R.id.itemName));

        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) list.getChildAt(0).findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        TripScreens.idle();
        assertEquals(3, map[0].getPolylines().size());
        assertEquals(4, map[0].getMarkers().size());
        // Before any tap, the camera frames the whole route, whose centre differs from the ride
        // step's centre.
        LatLng whole = map[0].getCameraPosition().target;
        assertNotEquals(whole, center(step));
        // The first tap on the ride zooms to its step, and a second tap on the same row returns
        // the camera to the whole-route target.
        list.performItemClick(ride, 2, 0);
        assertEquals(center(step), map[0].getCameraPosition().target);
        list.performItemClick(ride, 2, 0);
        assertEquals(whole, map[0].getCameraPosition().target);
    }

    @Test
    public void aStepTappedBeforeTheMapIsReadyIsZoomedToOnceItIs() throws Exception {
        RecyclerView options = TripScreens.routes(activity, 41.8745, -87.6305);
        ((TripPlannerRouteOptionsFragment) TripScreens.screen(activity)).onItemClick(null, options.getChildAdapterPosition(TripScreens.row(options, "")));
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = activity.findViewById(R.id.planner_directions_list);
        list.performItemClick(null, 2, 0);
        TripScreens.idle();

        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) list.getChildAt(0).findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        TripScreens.idle();
        // Once the map is delivered, the camera ends on the step tapped earlier.
        assertEquals(center((Step) list.getAdapter().getItem(2)), map[0].getCameraPosition().target);
    }
}
