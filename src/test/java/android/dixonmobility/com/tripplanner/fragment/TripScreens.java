/*
 * Static helpers shared by the trip planner's screen tests: starting MainActivity, opening the
 * planner, reading texts, answering the place picker, submitting trips, finding route rows and
 * tapping them. Most helpers end by idling the main looper, so posted work such as fragment
 * transactions and picker results is done before the caller asserts.
 */
package android.dixonmobility.com.tripplanner.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.models.CustomPlace;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlacePickerActivity;
import com.google.android.gms.maps.model.LatLng;
import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.TestSupport;

import org.joda.time.DateTime;
import org.robolectric.Robolectric;

/** Steps shared by the trip planner's screen tests. */
final class TripScreens {

    private TripScreens() {
    }

    /** Points the app at the stand-in server and starts MainActivity. */
    static MainActivity start() throws Exception {
        TestSupport.startServer();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Runs the tasks already queued on the main looper, so posted UI work finishes before the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer's Trip planner row. */
    static void openTripPlanner(MainActivity activity) {
        ((ListView) activity.findViewById(com.obmevo.android.chicagocta.R.id.left_drawer)).performItemClick(null, 4, 4);
        // Idling lets the fragment change started by the drawer click complete.
        idle();
    }

    static Fragment screen(MainActivity activity) {
        idle();
        // Idles first, so a pending fragment transaction has already replaced whatever fills the
        // content frame.
        return activity.getSupportFragmentManager().findFragmentById(com.obmevo.android.chicagocta.R.id.content_frame);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the view, which opens the place picker, and answers it with the place. */
    static void pick(MainActivity activity, int viewId, String name, double lat, double lng) {
        activity.findViewById(viewId).performClick();
        answerPicker(activity, name, lat, lng);
    }

    static void answerPicker(MainActivity activity, String name, double lat, double lng) {
        // The picker intent must be the next started activity, so a pick must follow the tap that
        // launched it with no other launch in between.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlacePickerActivity.class.getName(), picker.getComponent().getClassName());
        // Returns only a name, a latitude and a longitude under PlaceAutocomplete's extra keys, as
        // an OK result from the picker.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, name)
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, lat)
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, lng));
        idle();
    }

    /** Submits a trip to the destination through MainActivity and waits for the directions. */
    static RecyclerView routes(MainActivity activity, double fromLat, double fromLng) throws Exception {
        // The destination is fixed for every caller, and only the origin varies.
        activity.onFormSubmitted(new CustomPlace(null, null, null, "From", new LatLng(fromLat, fromLng), null),
                new CustomPlace(null, null, null, "To", new LatLng(41.9035, -87.6316), null), true, new DateTime());
        final RecyclerView list = screen(activity).getView().findViewById(R.id.recycler_view);
        // Waits until either the list is hidden, meaning no routes, or at least one row appears.
        TestSupport.waitFor("the directions", () -> list.getVisibility() == View.GONE || list.getChildCount() > 0);
        return list;
    }

    /** The route row whose second bar slot reads busNumber ("" for a train). */
    static View row(RecyclerView list, String busNumber) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.leg_bus_1).equals(busNumber)) return list.getChildAt(i);
        }
        // Throws when no visible row matches, so a missing route fails the test at once.
        throw new AssertionError("no row " + busNumber);
    }

    /** A finger tap in the middle of the child. */
    static void tap(View list, View child) {
        // The child's bounds are in the list's coordinates, which is where the list expects touch
        // positions.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, read as a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
