/*
 * Keeps the app's saved favorites in one SQLite table named favorite inside the database "metro",
 * creating the table on first open and altering it in place when an older version-1 file is
 * upgraded. Each read or write method opens the database through SQLiteOpenHelper and maps between
 * Favorite objects and the columns by name. Most of these methods then call closeDB, so the
 * connection is closed after each call; the two delete methods do not. All three readers fill a
 * Favorite column by column in the same way, and created_at is set from the local clock on both
 * insert and update.
 */
package com.obmevo.android.chicagocta.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmevo.android.chicagocta.model.Favorite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = DatabaseHelper.class.getSimpleName();
    // Database Version, Name
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "metro";

    // Table names
    private static final String TABLE_FAVORITE = "favorite";

    // Common column names
    private static final String KEY_ID = "id";
    
    private static final String KEY_FAVORITE_NAME = "name";
    /**
     * The SQL column is spelled custom_sname, so any raw SQL must use that spelling rather than
     * the constant's name.
     */
    private static final String KEY_FAVORITE_CUSTOM_NAME = "custom_sname";
    /**
     * Declared UNIQUE in the table, so at most one row can hold a given provider id.
     */
    private static final String KEY_FAVORITE_PROVIDER_ID = "provider_id";
    private static final String KEY_FAVORITE_LATITUDE = "latitude";
    private static final String KEY_FAVORITE_LONGITUDE = "longitude";
    private static final String KEY_FAVORITE_SORT_ORDER = "sort_order";
    private static final String KEY_FAVORITE_TAPS = "taps";
    private static final String KEY_FAVORITE_TYPE = "type";
    private static final String KEY_FAVORITE_ROUTES = "routes";
    private static final String KEY_CREATED_AT = "created_at";

    // Table create statements
    // FAVORITE table create statement
    private static final String CREATE_TABLE_FAVORITE = "CREATE TABLE "
            + TABLE_FAVORITE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_FAVORITE_NAME + " TEXT,"
            + KEY_FAVORITE_CUSTOM_NAME + " TEXT,"
            + KEY_FAVORITE_PROVIDER_ID + " TEXT UNIQUE,"
            + KEY_FAVORITE_LATITUDE + " NUMERIC,"
            + KEY_FAVORITE_LONGITUDE + " NUMERIC,"
            + KEY_FAVORITE_SORT_ORDER + " NUMERIC,"
            + KEY_FAVORITE_TAPS + " NUMERIC,"
            + KEY_FAVORITE_TYPE + " TEXT,"
            + KEY_FAVORITE_ROUTES + " TEXT,"
            + KEY_CREATED_AT + " DATETIME)";

    /**
     * Gives older rows that were saved without a type the value BUS.
     */
    private static final String UPGRADE2_1 = "UPDATE " + TABLE_FAVORITE + " SET " + KEY_FAVORITE_TYPE + " = 'BUS' WHERE " + KEY_FAVORITE_TYPE + " IS NULL";
    /**
     * Adds the routes column to version-1 tables; fresh installs already get it from
     * CREATE_TABLE_FAVORITE.
     */
    private static final String UPGRADE2_2 = "ALTER TABLE " + TABLE_FAVORITE + " ADD COLUMN " + KEY_FAVORITE_ROUTES + " TEXT";


    /**
     * The first getReadableDatabase or getWritableDatabase call creates the file, or runs
     * onUpgrade when the stored version is below 2.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists yet, so new installs get the full schema and
        // never run the upgrade statements.
        db.execSQL(CREATE_TABLE_FAVORITE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The check is on newVersion only, so both statements run on any upgrade whose target
        // version is 2; the UPDATE runs before the column is added.
        if(newVersion == 2) {
            db.execSQL(UPGRADE2_1);
            db.execSQL(UPGRADE2_2);
        }
    }

    /*
     * CRUD Methods for Favorite
     */
    public long createFavorite(Favorite favorite) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FAVORITE_NAME, favorite.getProviderName());
        values.put(KEY_FAVORITE_CUSTOM_NAME, favorite.getCustomName());
        values.put(KEY_FAVORITE_PROVIDER_ID, favorite.getProviderId());
        values.put(KEY_FAVORITE_LATITUDE, favorite.getLatitude());
        values.put(KEY_FAVORITE_LONGITUDE, favorite.getLongitude());
        values.put(KEY_FAVORITE_SORT_ORDER, favorite.getSortOrder());
        values.put(KEY_FAVORITE_TAPS, favorite.getTaps());
        values.put(KEY_FAVORITE_TYPE, favorite.getType());
        values.put(KEY_FAVORITE_ROUTES, favorite.getRouteList());
        // The same timestamp is written again by updateFavorite, so created_at ends up holding the
        // time of the latest write.
        values.put(KEY_CREATED_AT, getNowDateTime()); 
        // insert returns the new row id, or -1 if SQLite rejects the row, for example a second
        // favorite whose provider_id is already stored.
        long favId = db.insert(TABLE_FAVORITE, null, values);
        closeDB();
        return favId;
	}

 
    /**
     * The id is concatenated into the SQL; because it is a long, only digits and possibly a minus
     * sign can enter the query.
     */
    public Favorite getFavorite(long favId) {
        SQLiteDatabase db = getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_FAVORITE
                + " WHERE " + KEY_ID + " = " + favId;
 
        Cursor c = db.rawQuery(selectQuery, null);
 
        // An id with no matching row returns null, as getFavoriteByStopId does.
        if (!c.moveToFirst()) {
            c.close();
            closeDB();
            return null;
        }
 
        Favorite favorite = new Favorite();
        favorite.setId(c.getInt(c.getColumnIndex(KEY_ID)));
        favorite.setProviderName((c.getString(c.getColumnIndex(KEY_FAVORITE_NAME))));
        favorite.setCustomName((c.getString(c.getColumnIndex(KEY_FAVORITE_CUSTOM_NAME))));
        favorite.setProviderId((c.getString(c.getColumnIndex(KEY_FAVORITE_PROVIDER_ID))));
        favorite.setLatitude((c.getDouble(c.getColumnIndex(KEY_FAVORITE_LATITUDE))));
        favorite.setLongitude((c.getDouble(c.getColumnIndex(KEY_FAVORITE_LONGITUDE))));
        favorite.setSortOrder((c.getInt(c.getColumnIndex(KEY_FAVORITE_SORT_ORDER))));
        favorite.setTaps((c.getInt(c.getColumnIndex(KEY_FAVORITE_TAPS))));
        favorite.setType((c.getString(c.getColumnIndex(KEY_FAVORITE_TYPE))));
        favorite.setRouteList((c.getString(c.getColumnIndex(KEY_FAVORITE_ROUTES))));
        c.close();
        closeDB();
        return favorite;
    }
    
    /**
     * The provider id is bound as a parameter. A null stopId becomes the text "null" through
     * String.valueOf, so it matches only a row whose provider_id is that text.
     */
    public Favorite getFavoriteByStopId(String stopId) {
        SQLiteDatabase db = getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_FAVORITE
                + " WHERE " + KEY_FAVORITE_PROVIDER_ID + " = ?";
 
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(stopId) });
 
        // Because of the UNIQUE constraint, at most one row can match, and that row is read.
        if ((c != null) && (c.getCount() > 0)) {
	        c.moveToFirst();
	        Favorite fav = new Favorite();
	        fav.setId(c.getInt(c.getColumnIndex(KEY_ID)));
	        fav.setProviderName((c.getString(c.getColumnIndex(KEY_FAVORITE_NAME))));
	        fav.setCustomName((c.getString(c.getColumnIndex(KEY_FAVORITE_CUSTOM_NAME))));
	        fav.setProviderId((c.getString(c.getColumnIndex(KEY_FAVORITE_PROVIDER_ID))));
	        fav.setLatitude((c.getDouble(c.getColumnIndex(KEY_FAVORITE_LATITUDE))));
	        fav.setLongitude((c.getDouble(c.getColumnIndex(KEY_FAVORITE_LONGITUDE))));
	        fav.setSortOrder((c.getInt(c.getColumnIndex(KEY_FAVORITE_SORT_ORDER))));
	        fav.setTaps((c.getInt(c.getColumnIndex(KEY_FAVORITE_TAPS))));
	        fav.setType((c.getString(c.getColumnIndex(KEY_FAVORITE_TYPE))));
	        fav.setRouteList((c.getString(c.getColumnIndex(KEY_FAVORITE_ROUTES))));

	        c.close();
	        closeDB();
	        return fav;
        } else {
            c.close();
            closeDB();
        	return null;        	
        }
    }
 
    /**
     * Sorts by type ascending, then by taps descending. For example, BUS rows come before RAIL
     * rows, and a BUS row with 7 taps comes before one with 2. SQLite puts rows with a NULL type
     * first.
     */
    public List<Favorite> getAllFavorites() {
        List<Favorite> favs = new ArrayList<Favorite>();
        
        String selectQuery = "SELECT  * FROM " + TABLE_FAVORITE + " ORDER BY " 
        		+ KEY_FAVORITE_TYPE + " ASC, " + KEY_FAVORITE_TAPS + " DESC";

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Favorite fav = new Favorite();
                fav.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                fav.setProviderName((c.getString(c.getColumnIndex(KEY_FAVORITE_NAME))));
                fav.setCustomName((c.getString(c.getColumnIndex(KEY_FAVORITE_CUSTOM_NAME))));
                fav.setProviderId((c.getString(c.getColumnIndex(KEY_FAVORITE_PROVIDER_ID))));
                fav.setLatitude((c.getDouble(c.getColumnIndex(KEY_FAVORITE_LATITUDE))));
                fav.setLongitude((c.getDouble(c.getColumnIndex(KEY_FAVORITE_LONGITUDE))));
                fav.setSortOrder((c.getInt(c.getColumnIndex(KEY_FAVORITE_SORT_ORDER))));
                fav.setTaps((c.getInt(c.getColumnIndex(KEY_FAVORITE_TAPS))));
                fav.setType((c.getString(c.getColumnIndex(KEY_FAVORITE_TYPE))));
                fav.setRouteList((c.getString(c.getColumnIndex(KEY_FAVORITE_ROUTES))));

                // adding to favorites list
                favs.add(fav);
            } while (c.moveToNext());
        }
        // An empty table produces an empty list, never null.
        c.close();
        closeDB();
        return favs;
    }
 
    /**
     * Overwrites every column of the row whose id equals favorite.getId() and returns the number
     * of rows changed, which is 0 when no row has that id.
     */
    public int updateFavorite(Favorite favorite) {
		SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FAVORITE_NAME, favorite.getProviderName());
        values.put(KEY_FAVORITE_CUSTOM_NAME, favorite.getCustomName());
        values.put(KEY_FAVORITE_PROVIDER_ID, favorite.getProviderId());
        values.put(KEY_FAVORITE_LATITUDE, favorite.getLatitude());
        values.put(KEY_FAVORITE_LONGITUDE, favorite.getLongitude());
        values.put(KEY_FAVORITE_SORT_ORDER, favorite.getSortOrder());
        values.put(KEY_FAVORITE_TAPS, favorite.getTaps());
        values.put(KEY_FAVORITE_TYPE, favorite.getType());
        values.put(KEY_FAVORITE_ROUTES, favorite.getRouteList());
        values.put(KEY_CREATED_AT, getNowDateTime());
 
        // updating row
        int updated = db.update(TABLE_FAVORITE, values, KEY_ID + " = ?",
                new String[] { String.valueOf(favorite.getId()) });
        closeDB();
        return updated;
    }
 
    /**
     * Deletes by row id; it does not call closeDB, so the connection stays open until some other
     * method closes it.
     */
    public void deleteFavorite(long favoriteId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_FAVORITE, KEY_ID + " = ?",
                new String[] { String.valueOf(favoriteId) });
    }

    /**
     * Removes at most one row, since provider_id is UNIQUE.
     */
    public void deleteFavoriteByStopId(String stopId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_FAVORITE, KEY_FAVORITE_PROVIDER_ID + " = ?",
                new String[] { stopId });
    }

    public void closeDB() {
        // getReadableDatabase opens the database if it is closed, so calling closeDB when the
        // database is already closed opens it and then closes it again.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
 
    /*
     * get datetime
     */
    private String getNowDateTime() {
        // Uses the device's default time zone and locale, so stored times are local wall-clock
        // times in the pattern year-month-day hour:minute:second.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Returns null for a null date; otherwise it uses the same pattern as getNowDateTime.
     */
    private String getDateTimeString(Date date) {
    	String formattedDate = null;
    	if(date == null)
    		return formattedDate;
    	
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formattedDate = dateFormat.format(date);
        
        return formattedDate;
    }
    private Date getDateTimeFromString(String date) {
    	if(date == null)
    		return null;
    	
    	// Starts as the current time, so if parsing fails (for example on the text "abc") the
    	// method returns now rather than null. Only a null input returns null.
    	Date formattedDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
			formattedDate = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return formattedDate;
    }    
}
