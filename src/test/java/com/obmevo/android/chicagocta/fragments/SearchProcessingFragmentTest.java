/*
 * Checks what submitting a query in the action bar's SearchView does: a stop id the server knows
 * opens that stop's arrivals, and an unknown query shows a dialog and leaves the screen as it was.
 * Results arrive asynchronously, so each test waits with TestSupport.waitFor before asserting.
 */
package com.obmevo.android.chicagocta.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;

import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchProcessingFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Finds the SearchView in the activity's options menu and sets the query with submit true,
     * which takes the same path as pressing search.
     */
    private void search(String query) {
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView())
                .setQuery(query, true);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void foundStopOpensItsArrivals() throws Exception {
        search("1832");
        TestSupport.waitFor("arrivals", () -> screen() instanceof BusStopPredictionsListFragment);
        BusStopPredictionsListFragment arrivals = (BusStopPredictionsListFragment) screen();
        assertEquals("1832", arrivals.stopId);
        // The arrivals screen receives both the id and the stop's name from the search result.
        assertEquals("Clark & Division", arrivals.stopName);
    }

    @Test
    public void noMatchShowsNoStopFoundDialog() throws Exception {
        search("NOWHERE");
        TestSupport.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No stop was found", shadowOf(dialog).getMessage().toString());
        // The content frame still holds FavoritesListFragment, so a failed search does not
        // navigate.
        assertTrue(screen() instanceof FavoritesListFragment);
    }
}
