/*
 * Stores saved places in one SQLite table, with one row per place holding its place id, address,
 * name, coordinates and the label it was saved under. The helper creates the table when the
 * database is first opened. createCustomPlace inserts a row, getCustomPlaceById and
 * getAllCustomPlaces turn rows back into objects through read, and deleteCustomPlace removes a row
 * by its id. Each read closes its cursor before returning, and each call opens the database on
 * demand through the helper.
 */
package android.dixonmobility.com.tripplanner.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.dixonmobility.com.tripplanner.models.CustomPlace;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The trip planner's saved places (Home, Work), in their own database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "tripplanner";

    private static final String TABLE_PLACE = "custom_place";

    private static final String KEY_ID = "id";
    private static final String KEY_PLACE_ID = "place_id";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_NAME = "name";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_CUSTOM_NAME = "custom_name";

    /**
     * id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert, and that value is what
     * createCustomPlace returns. Coordinates are stored as REAL columns.
     */
    private static final String CREATE_TABLE_PLACE = "CREATE TABLE " + TABLE_PLACE + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_PLACE_ID + " TEXT,"
            + KEY_ADDRESS + " TEXT,"
            + KEY_NAME + " TEXT,"
            + KEY_LATITUDE + " REAL,"
            + KEY_LONGITUDE + " REAL,"
            + KEY_CUSTOM_NAME + " TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(CREATE_TABLE_PLACE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long createCustomPlace(CustomPlace place) {
        // The place's own id is not written, so the database assigns a new one even when the place
        // already has an id. getLatLng must not be null, or reading latitude throws.
        ContentValues values = new ContentValues();
        values.put(KEY_PLACE_ID, place.getPlaceId());
        values.put(KEY_ADDRESS, place.getAddress());
        values.put(KEY_NAME, place.getName());
        values.put(KEY_LATITUDE, place.getLatLng().latitude);
        values.put(KEY_LONGITUDE, place.getLatLng().longitude);
        values.put(KEY_CUSTOM_NAME, place.getCustomName());
        return getWritableDatabase().insert(TABLE_PLACE, null, values);
    }

    /**
     * Returns null when no row has that id.
     */
    public CustomPlace getCustomPlaceById(long id) {
        // The id is passed as a bound argument, not inside the SQL text. A null column list
        // selects every column, which read needs.
        Cursor c = getReadableDatabase().query(TABLE_PLACE, null, KEY_ID + " = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        try {
            // Only the first row is read, and since id is the primary key, at most one row can
            // match.
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * All saved places in the order they were saved.
     */
    public List<CustomPlace> getAllCustomPlaces() {
        List<CustomPlace> places = new ArrayList<>();
        // Rows are sorted by id. On an empty table the loop never runs and an empty list is
        // returned.
        Cursor c = getReadableDatabase().query(TABLE_PLACE, null, null, null, null, null, KEY_ID);
        try {
            while (c.moveToNext()) {
                places.add(read(c));
            }
        } finally {
            c.close();
        }
        return places;
    }

    public void deleteCustomPlace(long id) {
        // Deleting an id that has no row changes nothing and raises no error.
        getWritableDatabase().delete(TABLE_PLACE, KEY_ID + " = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Looks each column up by name, so column order in the query does not matter. A column that is
     * missing makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private CustomPlace read(Cursor c) {
        return new CustomPlace(
                c.getLong(c.getColumnIndexOrThrow(KEY_ID)),
                c.getString(c.getColumnIndexOrThrow(KEY_PLACE_ID)),
                c.getString(c.getColumnIndexOrThrow(KEY_ADDRESS)),
                c.getString(c.getColumnIndexOrThrow(KEY_NAME)),
                new LatLng(c.getDouble(c.getColumnIndexOrThrow(KEY_LATITUDE)), c.getDouble(c.getColumnIndexOrThrow(KEY_LONGITUDE))),
                c.getString(c.getColumnIndexOrThrow(KEY_CUSTOM_NAME)));
    }
}
