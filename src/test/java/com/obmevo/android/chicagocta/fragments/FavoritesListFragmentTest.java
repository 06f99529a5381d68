/*
 * Tests the favorites screen, which is the first one MainActivity shows after setup; start casts
 * content_frame to it. Bus rows show the stop id, rail rows show a colour badge for each known
 * line code, and tapping a row opens the matching arrivals screen. With no rows, the empty text
 * shows. A rail favorite with no lines gets them from the station service and saves them. A long
 * press followed by the discard action deletes the row and its geofence. Favorites are saved
 * through db before start builds the activity, so the screen reads them when it is created.
 */
package com.obmevo.android.chicagocta.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.TestSupport;
import com.obmevo.android.chicagocta.app.MyVolley;
import com.obmevo.android.chicagocta.data.DatabaseHelper;
import com.obmevo.android.chicagocta.geofence.SimpleGeofence;
import com.obmevo.android.chicagocta.model.Favorite;

import io.smooch.core.User;
import io.smooch.core.model.AppUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavoritesListFragmentTest {

    /**
     * The helper uses the same application as the activity, so rows saved here are the ones the
     * screen lists.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        GeofencingApi.registered.clear();
    }

    /**
     * lines may be null; the row id that createFavorite returns is ignored.
     */
    private void save(String type, String id, String lines) {
        Favorite favorite = new Favorite();
        favorite.setType(type);
        favorite.setProviderId(id);
        favorite.setLatitude(41.8857);
        favorite.setLongitude(-87.6311);
        favorite.setRouteList(lines);
        db.createFavorite(favorite);
    }

    private ListView start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((FavoritesListFragment) screen()).getListView();
    }

    private Fragment screen() {
        // Running the looper commits pending fragment transactions, so after a row tap or a back
        // press content_frame holds the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int badge(View row, int id) {
        // The badge's shape colour is a colour state list, and its default colour is what gets
        // compared.
        return ((GradientDrawable) row.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    /** The action button of menu item itemId under view, or null. */
    private static View find(View view, int itemId) {
        // Searches the view tree depth-first for the menu item view with this id. The found ==
        // null test in the loop stops the search at the first match. The result is null when
        // nothing matches, and the caller would then throw on performClick.
        View found = view instanceof MenuView.ItemView
                && ((MenuView.ItemView) view).getItemData().getItemId() == itemId ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), itemId);
        }
        return found;
    }

    @Test
    public void rowsShowBusIdsAndKnownLineBadgesAndTapsOpenArrivals() throws Exception {
        save("BUS", "1828", null);
        // The second entry has a leading space and an unknown code. It leaves badge 1 hidden,
        // while RD and BR fill badges 0 and 2.
        save("RAIL", "41220", "RD, XX,BR");
        ListView list = start();
        View bus = list.getAdapter().getView(0, null, list);
        // A bus row shows its stop id after a "#".
        assertEquals("#1828", ((TextView) bus.findViewById(R.id.itemSub)).getText().toString());
        View rail = list.getAdapter().getView(1, null, list);
        assertTrue(shown(rail, R.id.line_color_0));
        assertFalse(shown(rail, R.id.line_color_1));
        assertTrue(shown(rail, R.id.line_color_2));
        assertEquals(activity.getResources().getColor(R.color.RD), badge(rail, R.id.line_color_0));
        assertEquals(activity.getResources().getColor(R.color.BR), badge(rail, R.id.line_color_2));

        // The row id comes from the adapter, as a real click would pass it.
        list.performItemClick(rail, 1, list.getAdapter().getItemId(1));
        TrainStationPredictionsListFragment station = (TrainStationPredictionsListFragment) screen();
        assertEquals("41220", station.stopId);
        // The station screen gets the saved line list unchanged, including the space and the
        // unknown code.
        assertEquals("RD, XX,BR", station.routeList);
        // getAppUser is not public, so reflection reads the user's properties. Tapping a favorite
        // has set usedFavorites to true.
        Method appUser = User.class.getDeclaredMethod("getAppUser");
        appUser.setAccessible(true);
        assertEquals(true, ((AppUser) appUser.invoke(User.getCurrentUser())).getProperties().get("usedFavorites"));

        activity.onBackPressed();
        // The list is looked up again from the screen after the back press rather than reusing the
        // old reference.
        list = ((FavoritesListFragment) screen()).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        assertEquals("1828", ((BusStopPredictionsListFragment) screen()).stopId);
    }

    @Test
    public void noFavoritesShowsTheEmptyText() {
        // With no saved rows, the list's empty view is the TextView that shows.
        TextView empty = (TextView) start().getEmptyView();
        assertEquals("No favorites found", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void railFavoriteWithoutLinesGetsThemFromTheStationService() throws Exception {
        save("RAIL", "40380", null);
        // The station service answers only after the rows are on screen.
        MyVolley.getRequestQueue().stop();
        ListView list = start();
        // Before the station answer, the first row shows no badge.
        assertFalse(shown(list.getChildAt(0), R.id.line_color_0));
        MyVolley.getRequestQueue().start();
        // The wait ends once the lines from the station service have been saved on the favorite.
        TestSupport.waitFor("saved line list", () -> "BL,BR".equals(db.getFavoriteByStopId("40380").getRouteList()));
        // A measure and layout pass at the list's current size makes it rebind its visible rows,
        // so child 0 reflects the saved lines.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertTrue(shown(list.getChildAt(0), R.id.line_color_0));
        assertTrue(shown(list.getChildAt(0), R.id.line_color_1));
    }

    @Test
    public void longPressThenDiscardDeletesFavoriteRowAndGeofence() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        save("BUS", "1828", null);
        save("BUS", "1832", null);
        ListView list = start();
        // The geofence is registered directly through the helper fragment, with a radius of 150
        // and no expiry, so the test can check that discarding removes it.
        new GeoFencingHelperFragment(activity).addGeofences(Collections.singletonList(
                new SimpleGeofence("1828", 41.8857, -87.6311, 150f, Geofence.NEVER_EXPIRE)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GeofencingApi.registered.containsKey("1828"));

        View row = list.getAdapter().getView(0, null, list);
        // The long-click listener returns true, meaning it consumed the press, and the row is
        // marked as selected.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
        // getCurrent gives the drawable for the row's current state, which now has the
        // selected-row colour.
        assertEquals(activity.getColor(R.color.selected_row), ((ColorDrawable) row.getBackground().getCurrent()).getColor());
        shadowOf(Looper.getMainLooper()).idle();
        // The discard button is a menu item view somewhere under the decor view, so find locates
        // it by menu id.
        find(activity.getWindow().getDecorView(), R.id.action_discard).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(db.getFavoriteByStopId("1828"));
        // Only 1832 remains, both in the adapter and as the bus row's text.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("#1832", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemSub)).getText().toString());
        // Deleting the favorite also removed the geofence registered under its stop id.
        assertFalse(GeofencingApi.registered.containsKey("1828"));
    }
}
