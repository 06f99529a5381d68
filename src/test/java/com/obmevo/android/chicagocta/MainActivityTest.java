/*
 * Robolectric tests of MainActivity's start-up and navigation. They cover the drawer's rows and
 * the screens they open, which onboarding activity is launched on a first start and after an
 * update, how the two intro activities close, and the one-time copy of favorites from a legacy
 * database. Each test calls TestSupport.startServer first. The legacy test writes its database
 * under a relative data directory and removes the files and directories afterwards.
 */
package com.obmevo.android.chicagocta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import android.dixonmobility.com.tripplanner.fragment.TripPlannerEntryPointFragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.obmevo.android.chicagocta.data.DatabaseHelper;
import com.obmevo.android.chicagocta.fragments.FavoritesListFragment;
import com.obmevo.android.chicagocta.fragments.NearbyBusStopsListFragment;
import com.obmevo.android.chicagocta.fragments.TrainLineListFragment;
import com.obmevo.android.chicagocta.model.Favorite;
import com.obmevo.android.chicagocta.onboarding.OnboardingFull;
import com.obmevo.android.chicagocta.onboarding.OnboardingWhatsNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment screen(MainActivity activity) {
        // Idles the main looper, so a fragment change made by a click is applied before the
        // content frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void startsOnFavoritesAndEachDrawerRowOpensItsScreen() {
        MainActivity activity = start();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The drawer has five rows: a weather header at position 0 followed by four screens.
        assertEquals(5, drawer.getAdapter().getCount());
        assertTrue(screen(activity) instanceof FavoritesListFragment);

        Class<?>[] screens = {FavoritesListFragment.class, FavoritesListFragment.class,
                NearbyBusStopsListFragment.class, TrainLineListFragment.class, TripPlannerEntryPointFragment.class};
        // Rows are walked from last to first, so each click from row 4 to row 1 changes the
        // screen. Row 0 is checked last, against the favorites screen that row 1 left behind.
        for (int row = 4; row >= 0; row--) {
            drawer.performItemClick(null, row, row);
            // Row 0, the weather header, leaves the screen shown.
            assertEquals(screens[row == 0 ? 1 : row], screen(activity).getClass());
        }
    }

    @Test
    public void firstStartShowsTheFullIntroAndAnUpdateWhatsNew() {
        // A first start launches the full intro, and a second start within the same test launches
        // nothing.
        Intent intro = shadowOf(start()).getNextStartedActivity();
        assertEquals(OnboardingFull.class.getName(), intro.getComponent().getClassName());
        assertNull(shadowOf(start()).getNextStartedActivity());

        // After 1 is stored as the last seen version, the next start launches the what's-new intro
        // instead.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(MainActivity.PREF_LAST_VERSION, 1).commit();
        Intent whatsNew = shadowOf(start()).getNextStartedActivity();
        assertEquals(OnboardingWhatsNew.class.getName(), whatsNew.getComponent().getClassName());
    }

    @Test
    public void theIntrosCloseOnSkipAndDone() {
        AppIntro full = Robolectric.buildActivity(OnboardingFull.class).setup().get();
        // The full intro has four slides and a skip button that finishes it.
        assertEquals(4, full.getSlides().size());
        full.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(full.isFinishing());

        AppIntro whatsNew = Robolectric.buildActivity(OnboardingWhatsNew.class).setup().get();
        assertEquals(1, whatsNew.getSlides().size());
        // The what's-new intro has one slide, no skip, and a visible done button that finishes it.
        assertFalse(whatsNew.isSkipButtonEnabled());
        View done = whatsNew.findViewById(com.github.paolorotolo.appintro.R.id.done);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(whatsNew.isFinishing());
    }

    @Test
    public void legacyFavoritesAreCopiedOnceOnTheFirstStart() {
        // The legacy database is written under a relative data/data path with the package's name.
        // The finally block empties it and removes it along with its parent directories.
        File dir = new File("data/data/com.obmevo.android.chicagocta");
        dir.mkdirs();
        try {
            // The legacy table holds one bus favorite and one rail favorite.
            SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(new File(dir, "app_database:dcmetrobus.db"), null);
            legacy.execSQL("CREATE TABLE favorites (name TEXT, id TEXT, lat REAL, lon REAL, type TEXT)");
            legacy.execSQL("INSERT INTO favorites VALUES ('Clark & Lake', '1828', 41.8857, -87.6311, 'bus')");
            legacy.execSQL("INSERT INTO favorites VALUES ('Fullerton', '41220', 41.9253, -87.6528, 'rail')");
            legacy.close();

            // The first start copies both legacy favorites into the app's database.
            start();
            // A second start copies nothing again, so a favorite deleted meanwhile stays gone.
            new DatabaseHelper(RuntimeEnvironment.getApplication()).deleteFavoriteByStopId("1828");
            start();
        } finally {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
            new File("data/data").delete();
            new File("data").delete();
        }
        // Only the rail favorite is left. Its type is stored in upper case, and it is still found
        // by its stop id, with its name and latitude kept.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(1, db.getAllFavorites().size());
        Favorite rail = db.getFavoriteByStopId("41220");
        assertEquals("RAIL", rail.getType());
        assertEquals("Fullerton", rail.getProviderName());
        assertEquals(41.9253, rail.getLatitude(), 1e-9);
    }
}
