/*
 * Robolectric tests of the trip form. Each test opens the form empty from the Trip planner's
 * new-destination card, optionally after granting fine location and planting a last known GPS fix.
 * It then fills origin, destination and time, and submits. A submission is checked through the
 * arguments the route-options fragment was created with, followed by a pop back to the form, so
 * one test can submit several times. Tests that depend on time freeze Joda's clock, and tearDown
 * puts the system clock back.
 */
package android.dixonmobility.com.tripplanner.fragment;

import static android.dixonmobility.com.tripplanner.fragment.TripScreens.idle;
import static android.dixonmobility.com.tripplanner.fragment.TripScreens.pick;
import static android.dixonmobility.com.tripplanner.fragment.TripScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.dixonmobility.com.tripplanner.R;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obmevo.android.chicagocta.MainActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripPlannerFormFragmentTest {

    private MainActivity activity;
    private TripPlannerFormFragment form;

    @After
    public void tearDown() {
        // Joda's current-time source is static state. Without this reset, a time frozen by one
        // test would stay frozen after that test ends.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Opens the empty form from the Trip planner's new-destination card, with or without a fix. */
    private void openForm(boolean located) throws Exception {
        if (located) {
            // The permission and the last known fix are set before the activity is built, so they
            // are already there when the form opens.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
        }
        activity = TripScreens.start();
        TripScreens.openTripPlanner(activity);
        activity.findViewById(R.id.trip_planner_1_new_location_button).performClick();
        form = (TripPlannerFormFragment) screen(activity);
    }

    /**
     * Returns the same coordinates on every call. The map test expects the first marker at exactly
     * this point and the submitted origin latitude to match it.
     */
    private static Location fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.8745);
        fix.setLongitude(-87.6305);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private String text(int id) {
        return TripScreens.text(activity.getWindow().getDecorView(), id);
    }

    /** Submits the form and returns the route options' arguments, then goes back to the form. */
    private Bundle submit() {
        activity.findViewById(R.id.trip_planner_form_submit2).performClick();
        // screen idles the looper first, so the fragment transaction started by the submit click
        // has already replaced the form.
        Fragment options = screen(activity);
        assertTrue(options instanceof TripPlannerRouteOptionsFragment);
        // Popping immediately brings the form back for the next when or submit call. The popped
        // fragment's arguments stay readable through the reference kept here.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        return options.getArguments();
    }

    /** Opens the when dialog, checks an option and closes it; returns the dialog's view. */
    private View when(int option) {
        activity.findViewById(R.id.trip_planner_form_when_field).performClick();
        // Takes the most recently shown dialog. Its custom view holds the leave and arrive options
        // and the date and time fields.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getCustomView().findViewById(option).performClick();
        dialog.dismiss();
        // The custom view is returned after dismissal, so callers can still click its date and
        // time fields.
        return dialog.getCustomView();
    }

    @Test
    public void locationAndPickedDestinationDrawTheMapAndSubmit() throws Exception {
        openForm(true);
        // With the permission and a fix, the origin is filled with the current location without
        // any pick.
        assertEquals("My Current Location", text(R.id.trip_planner_form_origin_text));
        pick(activity, R.id.trip_planner_form_destination_field, "Clark/Division", 41.9035, -87.6316);
        assertEquals("Clark/Division", text(R.id.trip_planner_form_destination_text));

        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) form.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        // Two markers, origin first and then destination, joined by one polyline.
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(new LatLng(41.8745, -87.6305), map[0].getMarkers().get(0).getPosition());
        assertEquals(new LatLng(41.9035, -87.6316), map[0].getMarkers().get(1).getPosition());
        assertEquals(1, map[0].getPolylines().size());

        Bundle args = submit();
        // The origin latitude comes from the GPS fix and the destination longitude from the picked
        // place.
        assertEquals(41.8745, args.getDouble("origin_address_lat"), 0);
        assertEquals(-87.6316, args.getDouble("dest_address_lon"), 0);
        // When no time has been chosen, the trip is sent as leaving rather than arriving.
        assertTrue(args.getBoolean("leave_after"));
    }

    @Test
    public void submitWithoutOriginOrDestinationShowsToastsAndAPickedOriginStays() throws Exception {
        openForm(false);
        // With no fix and no pick, the origin is empty, so submit only shows a toast and the form
        // stays.
        activity.findViewById(R.id.trip_planner_form_submit2).performClick();
        assertEquals("Please enter a starting location", ShadowToast.getTextOfLatestToast());
        pick(activity, R.id.trip_planner_form_origin_field, "Union Station", 41.8787, -87.6403);
        activity.findViewById(R.id.trip_planner_form_submit2).performClick();
        assertEquals("Please enter a destination", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof TripPlannerFormFragment);
        // A location fix that arrives after an origin was picked must not overwrite the picked
        // origin.
        form.onLocationChanged(fix());
        assertEquals("Union Station", text(R.id.trip_planner_form_origin_text));
    }

    @Test
    public void whenDialogSetsNowLeaveAtAndArriveBy() throws Exception {
        DateTime start = new DateTime(2030, 3, 4, 10, 0);
        // Freezing the clock at 10:00 on a known day makes the expected instants below exact.
        DateTimeUtils.setCurrentMillisFixed(start.getMillis());
        openForm(true);
        pick(activity, R.id.trip_planner_form_destination_field, "Clark/Division", 41.9035, -87.6316);

        // Arrive by 8:15 two days later, set with both pickers
        View dialog = when(R.id.arrive_by);
        assertEquals("Arriving", text(R.id.trip_planner_when_label));
        dialog.findViewById(R.id.trip_planner_dialog_when_time).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("TimePickerDialog"));
        // The test calls the form's time and date callbacks directly. It only checks that each
        // picker dialog was shown.
        form.onTimeSet(null, 8, 15, 0);
        dialog.findViewById(R.id.trip_planner_dialog_when_date).performClick();
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog datePicker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        assertNotNull(datePicker);
        // The month argument is zero-based here: the expected DateTime shows that 2 means March,
        // so this is the 6th, two days after the frozen date.
        form.onDateSet(datePicker, 2030, 2, 6);
        assertTrue(text(R.id.trip_planner_form_when_text).startsWith("by "));
        Bundle args = submit();
        // Arrive-by sends leave_after as false, together with the chosen instant.
        assertFalse(args.getBoolean("leave_after"));
        assertEquals(new DateTime(2030, 3, 6, 8, 15).getMillis(), args.getLong("time"));

        // Leave at 8:15 today, already past: the same time tomorrow
        when(R.id.leave_after);
        assertEquals("Leaving", text(R.id.trip_planner_when_label));
        // The date set is the frozen day itself. Its 8:15 is already past the frozen 10:00, so the
        // expected time is 8:15 on the 5th.
        form.onDateSet(datePicker, 2030, 2, 4);
        args = submit();
        assertTrue(args.getBoolean("leave_after"));
        assertEquals(new DateTime(2030, 3, 5, 8, 15).getMillis(), args.getLong("time"));

        // Now, minutes after the form opened
        DateTimeUtils.setCurrentMillisFixed(start.plusMinutes(5).getMillis());
        when(R.id.leave_now);
        assertEquals("Now", text(R.id.trip_planner_form_when_text));
        assertEquals(start.plusMinutes(5).getMillis(), submit().getLong("time"));
    }
}
