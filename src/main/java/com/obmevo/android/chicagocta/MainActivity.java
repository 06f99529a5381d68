/*
 * Runs the app's single activity. A navigation drawer picks a top-level screen, and fragments call
 * back through the listener interfaces this activity implements to open detail screens on top.
 * Top-level screens replace the content frame after the back stack is cleared, while detail
 * screens are pushed onto the back stack, so Back returns to the screen beneath. The trip planner
 * goes from entry point to form to route options to route detail, with each step handing places,
 * times or the chosen route to the next. On a fresh start the activity also compares stored and
 * current version codes to run a one-time favorites migration and show an intro.
 */
package com.obmevo.android.chicagocta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import android.dixonmobility.com.tripplanner.fragment.TripPlannerEntryPointFragment;
import android.dixonmobility.com.tripplanner.fragment.TripPlannerFormFragment;
import android.dixonmobility.com.tripplanner.fragment.TripPlannerRouteDetailFragment;
import android.dixonmobility.com.tripplanner.fragment.TripPlannerRouteOptionsFragment;
import android.dixonmobility.com.tripplanner.models.CustomPlace;
import android.dixonmobility.com.tripplanner.models.googleDirections.Route;

import com.obmevo.android.chicagocta.adapters.DrawerMenuWithIconsAdapter;
import com.obmevo.android.chicagocta.data.DatabaseHelper;
import com.obmevo.android.chicagocta.data.MigrationDatabaseHelper;
import com.obmevo.android.chicagocta.fragments.BusStopPredictionsListFragment;
import com.obmevo.android.chicagocta.fragments.FavoritesListFragment;
import com.obmevo.android.chicagocta.fragments.NearbyBusStopsListFragment;
import com.obmevo.android.chicagocta.fragments.SearchProcessingFragment;
import com.obmevo.android.chicagocta.fragments.TrainLineListFragment;
import com.obmevo.android.chicagocta.fragments.TrainLineStopsListFragment;
import com.obmevo.android.chicagocta.fragments.TrainStationPredictionsListFragment;
import com.obmevo.android.chicagocta.model.Favorite;
import com.obmevo.android.chicagocta.onboarding.OnboardingFull;
import com.obmevo.android.chicagocta.onboarding.OnboardingWhatsNew;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hosts every screen: a navigation drawer whose first row is the weather header, a search action,
 * and the listeners through which the fragments open each other.
 */
public class MainActivity extends AppCompatActivity implements
        FavoritesListFragment.OnStopSelectedListener,
        NearbyBusStopsListFragment.OnStopSelectedListener,
        SearchProcessingFragment.OnStopSelectedListener,
        TrainLineListFragment.OnTrainLineSelectedListener,
        TrainLineStopsListFragment.OnStationSelectedListener,
        TripPlannerEntryPointFragment.OnTripPlannerInitListener,
        TripPlannerFormFragment.OnFormSubmittedListener,
        TripPlannerRouteOptionsFragment.OnRouteOptionSelectedListener {

    /** The version code last started, kept to tell a first start and an update apart. */
    public static final String PREF_LAST_VERSION = "last_version_seen";

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * Links the drawer to the action bar's home button. It only works because
     * onOptionsItemSelected forwards to it and onPostCreate calls syncState.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        // Copies the drawer labels and icons from resource arrays into lists for the adapter.
        // selectScreen later reads a row's label back from this adapter to use as the title.
        drawerList.setAdapter(new DrawerMenuWithIconsAdapter(this,
                new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.drawer_items))),
                new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.drawer_icons)))));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the weather header and opens nothing.
                if (position > 0) {
                    selectScreen(position);
                }
            }
        });
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home button that drawerToggle uses to open and close the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start. After a configuration change the fragment manager restores the
        // current screen itself.
        if (savedInstanceState == null) {
            // Row 1 reaches selectScreen's default case, which opens the favorites list.
            selectScreen(1);
            checkStartVersion();
        }
    }

    /**
     * On the first start, copies the legacy favorites once and shows the full intro; after an
     * update, shows what is new.
     */
    private void checkStartVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as 0, which the check below treats as a first start.
        int lastSeen = prefs.getInt(PREF_LAST_VERSION, 0);
        int version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, nothing is stored, so the check runs again on
            // the next fresh start.
            return;
        }
        // Example: with nothing stored, lastSeen is 0, so legacy favorites are copied and the full
        // intro opens. With 12 stored and version 13, only the what's-new screen opens. With 13
        // stored and version 13, nothing opens.
        if (lastSeen == 0) {
            List<Favorite> legacy = new MigrationDatabaseHelper(this).getLegacyData();
            // A null or empty result skips the copy, so the favorites database is not opened.
            if (legacy != null && !legacy.isEmpty()) {
                DatabaseHelper db = new DatabaseHelper(this);
                for (Favorite favorite : legacy) {
                    db.createFavorite(favorite);
                }
                db.closeDB();
            }
            startActivity(new Intent(this, OnboardingFull.class));
        } else if (version > lastSeen) {
            startActivity(new Intent(this, OnboardingWhatsNew.class));
        }
        // Storing the current version on every run that reaches here makes the migration and
        // intros happen only once. After a downgrade, where version is below lastSeen, nothing
        // opens and the lower version is stored.
        prefs.edit().putInt(PREF_LAST_VERSION, version).apply();
    }

    /** Shows the screen of drawer row {@code position} as the new top level. */
    private void selectScreen(int position) {
        Fragment fragment;
        // Rows 2, 3 and 4 open nearby stops, train lines and the trip planner. Row 1 and any other
        // number fall through to favorites.
        switch (position) {
            case 2:
                fragment = new NearbyBusStopsListFragment();
                break;
            case 3:
                fragment = new TrainLineListFragment();
                break;
            case 4:
                fragment = TripPlannerEntryPointFragment.newInstance(null, null);
                break;
            default:
                fragment = new FavoritesListFragment();
        }
        FragmentManager fm = getSupportFragmentManager();
        // Pops every entry, including the bottom one, so detail screens pushed by show are dropped
        // and the new screen starts with an empty back stack.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // This transaction is not added to the back stack, so Back never pops a top-level screen.
        fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
        drawerList.setItemChecked(position, true);
        // The title is the drawer row's own label, cast to String from the adapter.
        setTitle((String) drawerList.getAdapter().getItem(position));
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Pushes a detail screen over the current one. addToBackStack lets Back return to the screen
     * beneath, and selectScreen's pop removes all such entries.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .addToBackStack(null).commit();
    }

    private void show(Fragment fragment, Bundle args) {
        // Arguments are set before the fragment is added by the show call that follows.
        fragment.setArguments(args);
        show(fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // Casts the action view to the support-library SearchView, so the menu item must declare
        // that class.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapses the search field before the query is handed on.
                searchItem.collapseActionView();
                // The fragment is created only to run setQuery with this activity, and it is not
                // added to the fragment manager here.
                new SearchProcessingFragment().setQuery(query, MainActivity.this);
                // Returning true marks the submit as handled, so SearchView does not perform its
                // default action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; returning false leaves SearchView's default behaviour
                // in place.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance, so the home button opens the drawer. Other
        // items fall through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has restored state, so the toggle icon matches the drawer's open or
        // closed state.
        drawerToggle.syncState();
    }

    /**
     * Favorites, nearby stops and search share this single method, because their three listener
     * interfaces declare the same signature. Each of them opens bus stop predictions over the
     * current screen.
     */
    @Override
    public void onStopSelected(String stopId, String name, double latitude, double longitude, String routeId) {
        Bundle args = new Bundle();
        args.putString(BusStopPredictionsListFragment.STOP_ID, stopId);
        args.putString(BusStopPredictionsListFragment.STOP_NAME, name);
        args.putDouble(BusStopPredictionsListFragment.LATITUDE, latitude);
        args.putDouble(BusStopPredictionsListFragment.LONGITUDE, longitude);
        args.putString(BusStopPredictionsListFragment.ROUTE_ID, routeId);
        show(new BusStopPredictionsListFragment(), args);
    }

    @Override
    public void onStationSelected(String stationId, String stationName, double latitude, double longitude, String routeId, String lines) {
        Bundle args = new Bundle();
        args.putString(TrainStationPredictionsListFragment.STOP_ID, stationId);
        args.putString(TrainStationPredictionsListFragment.STOP_NAME, stationName);
        args.putDouble(TrainStationPredictionsListFragment.LATITUDE, latitude);
        args.putDouble(TrainStationPredictionsListFragment.LONGITUDE, longitude);
        args.putString(TrainStationPredictionsListFragment.ROUTE_ID, routeId);
        args.putString(TrainStationPredictionsListFragment.ROUTE_LIST, lines);
        show(new TrainStationPredictionsListFragment(), args);
    }

    @Override
    public void onTrainLineSelected(String trainLine) {
        Bundle args = new Bundle();
        args.putString(TrainLineStopsListFragment.ROUTE_ID, trainLine);
        show(new TrainLineStopsListFragment(), args);
    }

    @Override
    public void onDestinationSelected(CustomPlace destination) {
        TripPlannerFormFragment form = new TripPlannerFormFragment();
        form.setDestination(destination);
        show(form);
    }

    @Override
    public void onFormSubmitted(CustomPlace origin, CustomPlace destination, boolean leaveAt, DateTime departureTime) {
        // Only the raw coordinates, the leave_after flag, the time in epoch milliseconds from
        // Joda's getMillis, and the destination name are passed. Place ids and addresses are not
        // sent. The string keys must match the ones the route options screen reads.
        Bundle args = new Bundle();
        args.putDouble("origin_address_lat", origin.getLatLng().latitude);
        args.putDouble("origin_address_lon", origin.getLatLng().longitude);
        args.putDouble("dest_address_lat", destination.getLatLng().latitude);
        args.putDouble("dest_address_lon", destination.getLatLng().longitude);
        args.putBoolean("leave_after", leaveAt);
        args.putLong("time", departureTime.getMillis());
        args.putString("destination_name", destination.getName());
        show(new TripPlannerRouteOptionsFragment(), args);
    }

    @Override
    public void onRouteOptionSelected(Route route) {
        // The chosen Route object is handed to the detail screen directly, not through arguments.
        TripPlannerRouteDetailFragment detail = new TripPlannerRouteDetailFragment();
        detail.setRouteOption(route);
        show(detail);
    }
}
