/*
 * Exercises DatabaseHelper on the Robolectric application context. The first test covers
 * inserting, reading by row id and by stop id, listing in order, updating and deleting Favorite
 * rows. The second writes a database at schema version 1 by hand and checks what opening it with
 * the helper leaves in an old row.
 */
package com.obmevo.android.chicagocta.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obmevo.android.chicagocta.model.Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every favorite built here has the same coordinates and a name derived from its stop id, so
     * only the id, type and taps differ.
     */
    private static Favorite favorite(String stopId, String type, int taps) {
        Favorite favorite = new Favorite();
        favorite.setProviderId(stopId);
        favorite.setProviderName("Stop " + stopId);
        favorite.setLatitude(41.88);
        favorite.setLongitude(-87.63);
        favorite.setType(type);
        favorite.setTaps(taps);
        return favorite;
    }

    @Test
    public void favoritesCreateReadUpdateAndDelete() {
        DatabaseHelper db = new DatabaseHelper(context);
        long bus = db.createFavorite(favorite("1828", "BUS", 1));
        db.createFavorite(favorite("41220", "RAIL", 5));
        db.createFavorite(favorite("1832", "BUS", 9));
        // A second row with a provider id that is already stored is rejected, and createFavorite
        // reports this as -1.
        assertEquals(-1, db.createFavorite(favorite("1828", "BUS", 0)));

        Favorite read = db.getFavorite(bus);
        assertEquals("1828", read.getProviderId());
        assertEquals("Stop 1828", db.getFavoriteByStopId("1828").getProviderName());
        assertNull(db.getFavoriteByStopId("99999"));

        // The expected order puts the bus stops 1832 (9 taps) and 1828 (1 tap) before the rail
        // stop 41220 (5 taps). This matches sorting by type and then by taps, most first.
        List<Favorite> all = db.getAllFavorites();
        assertEquals("1832", all.get(0).getProviderId());
        assertEquals("1828", all.get(1).getProviderId());
        assertEquals("41220", all.get(2).getProviderId());

        read.setRouteList("RD,BR");
        read.setTaps(20);
        // updateFavorite returns the number of rows changed, which is one here.
        assertEquals(1, db.updateFavorite(read));
        assertEquals("RD,BR", db.getFavorite(bus).getRouteList());

        // One row is removed by row id and one by stop id, which leaves only 1832.
        db.deleteFavorite(bus);
        db.deleteFavoriteByStopId("41220");
        assertNull(db.getFavorite(bus));
        assertEquals(1, db.getAllFavorites().size());
        assertEquals("1832", db.getAllFavorites().get(0).getProviderId());
    }

    @Test
    public void versionOneRowsBecomeBusAndGainTheRoutesColumn() {
        // The old schema is created directly in the "metro" file that the helper then opens, and
        // it has no column for the route list.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("metro"), null);
        old.execSQL("CREATE TABLE favorite(id INTEGER PRIMARY KEY, name TEXT, custom_sname TEXT, provider_id TEXT UNIQUE,"
                + " latitude NUMERIC, longitude NUMERIC, sort_order NUMERIC, taps NUMERIC, type TEXT, created_at DATETIME)");
        old.execSQL("INSERT INTO favorite(name, provider_id, taps) VALUES ('Clark & Lake', '1828', 2)");
        // Setting user version 1 and closing the file means the helper's open sees an old version
        // and upgrades it.
        old.setVersion(1);
        old.close();

        Favorite upgraded = new DatabaseHelper(context).getFavoriteByStopId("1828");
        // The row was inserted without a type, so the BUS value comes from the upgrade. The route
        // list reads as null for a row that predates that column.
        assertEquals("BUS", upgraded.getType());
        assertNull(upgraded.getRouteList());
        assertEquals("Clark & Lake", upgraded.getProviderName());
    }
}
