/*
 * Robolectric tests of the Trip planner's entry screen. Each test starts MainActivity, opens the
 * planner from the drawer, then drives the Home, Work and new-destination cards through
 * place-picker results and the cards' overflow menus. Checks read three things: button and address
 * texts in the window, the custom places stored through DatabaseHelper, and which fragment fills
 * the content frame. The overflow helper reaches the popup's list through the framework's window
 * registry by reflection, because the popup is in a window of its own, outside the activity's view
 * tree.
 */
package android.dixonmobility.com.tripplanner.fragment;

import static android.dixonmobility.com.tripplanner.fragment.TripScreens.idle;
import static android.dixonmobility.com.tripplanner.fragment.TripScreens.pick;
import static android.dixonmobility.com.tripplanner.fragment.TripScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.data.DatabaseHelper;
import android.dixonmobility.com.tripplanner.models.CustomPlace;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripPlannerEntryPointFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every test begins on the Trip planner screen of a freshly built activity, so the first
        // checks see the cards as they are right after startup.
        activity = TripScreens.start();
        TripScreens.openTripPlanner(activity);
    }

    private String text(int id) {
        return TripScreens.text(activity.getWindow().getDecorView(), id);
    }

    private List<CustomPlace> saved() {
        // Queries the database again on each call, so a check sees what the last pick or menu
        // action wrote rather than an earlier snapshot.
        return new DatabaseHelper(activity).getAllCustomPlaces();
    }

    /** Taps an item of the card's overflow popup (the newest window). */
    private void overflow(int iconId, String item) throws Exception {
        // The click shows the popup in a separate window, and idling lets that window attach
        // before its list is searched.
        activity.findViewById(iconId).performClick();
        idle();
        // WindowManagerGlobal keeps the root view of every attached window in its mViews list, and
        // the last entry is taken as the popup just opened.
        Object windows = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(windows, "mViews");
        ListView menu = findList(roots.get(roots.size() - 1));
        // Clicks every adapter item whose text equals the label. If none matches, nothing is
        // clicked and the assertions that follow fail instead.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(item)) menu.performItemClick(null, i, i);
        }
        idle();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * ListView found, or null when the subtree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) v).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void pickedHomePlaceIsSavedShownAndOpensTheForm() throws Exception {
        // Before any pick, the Home card's action button reads SET. After a pick it reads EDIT.
        assertEquals("SET", text(R.id.trip_planner_1_home_set_button));
        pick(activity, R.id.trip_planner_1_home_button, "Union Station", 41.8787, -87.6403);
        // One pick on the Home card stores exactly one place, named Home.
        assertEquals(1, saved().size());
        assertEquals("Home", saved().get(0).getCustomName());
        assertEquals("EDIT", text(R.id.trip_planner_1_home_set_button));
        assertEquals("Union Station", text(R.id.trip_planner_1_home_address_text));
        final ImageView photo = activity.findViewById(R.id.trip_planner_1_home_photo);
        // The photo loads asynchronously, so the test waits until the image view holds a
        // BitmapDrawable.
        TestSupport.waitFor("the street-view photo", () -> photo.getDrawable() instanceof BitmapDrawable);

        // Once Home is set, tapping the card opens the form with Home as the destination instead
        // of starting the picker again.
        activity.findViewById(R.id.trip_planner_1_home_button).performClick();
        assertTrue(screen(activity) instanceof TripPlannerFormFragment);
        assertEquals("Union Station", text(R.id.trip_planner_form_destination_text));
    }

    @Test
    public void cardsKeepTheirOwnPlaceAndTheMenuRepicksAndClears() throws Exception {
        activity.findViewById(R.id.trip_planner_1_work_button).performClick();
        // Cancelling the picker started by the Work card must leave the database empty.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(saved().isEmpty());
        pick(activity, R.id.trip_planner_1_work_button, "Willis Tower", 41.8789, -87.6359);
        pick(activity, R.id.trip_planner_1_home_set_button, "Union Station", 41.8787, -87.6403);
        assertEquals("Willis Tower", text(R.id.trip_planner_1_work_address_text));
        assertEquals("Union Station", text(R.id.trip_planner_1_home_address_text));

        // Edit from the overflow menu starts the picker again, and its answer replaces the shown
        // address.
        overflow(R.id.trip_planner_home_overflow_menu_icon, "Edit");
        TripScreens.answerPicker(activity, "Ogilvie", 41.8832, -87.6404);
        assertEquals("Ogilvie", text(R.id.trip_planner_1_home_address_text));
        // A cleared Home leaves no earlier pick behind, and Work stays.
        overflow(R.id.trip_planner_home_overflow_menu_icon, "Clear");
        assertEquals("SET", text(R.id.trip_planner_1_home_set_button));
        assertEquals("", text(R.id.trip_planner_1_home_address_text));
        // After Clear, the only stored place left is Work.
        assertEquals(1, saved().size());
        assertEquals("Work", saved().get(0).getCustomName());

        // The new-destination card opens the form with no destination filled in.
        activity.findViewById(R.id.trip_planner_1_new_location_button).performClick();
        assertTrue(screen(activity) instanceof TripPlannerFormFragment);
        assertEquals("", text(R.id.trip_planner_form_destination_text));
    }
}
