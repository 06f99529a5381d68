/*
 * Reads favorites saved in an older SQLite layout from fixed file paths under the app's data
 * directory and turns each row into a Favorite. getLegacyData tries the paths in a set order and
 * stops at the first non-null result. getOldData returns null when the file cannot be opened or
 * reading it throws; otherwise it returns a list, which may be empty. The open-helper callbacks
 * are empty, so this class defines no schema of its own.
 */
package com.obmevo.android.chicagocta.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obmevo.android.chicagocta.model.Favorite;

import java.util.ArrayList;
import java.util.List;

public class MigrationDatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	/**
	 * Each of the names below is appended to this prefix in getOldData.
	 */
	private static String DB_PATH = "data/data/com.obmevo.android.chicagocta/";
	private static final String DB_NAME = "app_database/file__0/0000000000000001.db";
	private static final String JB_DB_NAME = "app_database:dcmetrobus.db";
	private static String ICS_DB_NAME = "databases/admob/file__0/0000000000000001.db";
    private static String KK_DB_NAME = "app_webview/databases/file__0/1";
	
	public MigrationDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	public MigrationDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	

    /**
     * Tries the files in this order: the JB name, DB_NAME, the ICS name, then the KK name. An
     * empty list counts as a result, so a file whose favorites table is empty ends the search.
     */
    public List<Favorite> getLegacyData() {
        List<Favorite> data = getOldData(JB_DB_NAME);
		if(data == null)
            data = getOldData(DB_NAME);
		if(data == null)
            data = getOldData(ICS_DB_NAME);
        if(data == null)
            data = getOldData(KK_DB_NAME);

        return data;
	}
	
	
	public List<Favorite> getOldData(String db_name) throws SQLException {
		List<Favorite> favorites = null;
		SQLiteDatabase db = null;
		try 
		{
			// CREATE_IF_NECESSARY can create an empty file at a missing path; the query then fails
			// for lack of a favorites table, and the method returns null.
			db = SQLiteDatabase.openDatabase(DB_PATH + db_name, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		catch (SQLiteException sqle)
		{
			Log.e("DbHelper", sqle.getMessage());
            Log.i(getClass().getSimpleName(), sqle.getMessage());
			return null;
		}

		Cursor cursor = null;
		try {
			// The old table supplies name, id, lat, lon and type. The old id becomes the provider
			// id, and taps start at 0.
			cursor = db.rawQuery("SELECT * FROM favorites", null);
			// only handed back once every row has been read
			List<Favorite> loaded = new ArrayList<Favorite>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
                    Favorite fav = new Favorite();
                    fav.setProviderName(cursor.getString(cursor.getColumnIndex("name")));
                    fav.setProviderId(cursor.getString(cursor.getColumnIndex("id")));
                    fav.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                    fav.setLongitude(cursor.getDouble(cursor.getColumnIndex("lon")));
                    fav.setTaps(0);                    
                    String type = "BUS";
                    // "RAIL" in any letter case maps to RAIL, and any other value maps to BUS. A
                    // NULL type throws here, and the catch below then makes the whole file yield
                    // null.
                    if(cursor.getString(cursor.getColumnIndex("type")).equalsIgnoreCase("RAIL"))
                    	type = "RAIL";
                    fav.setType(type);
                    loaded.add(fav);
				} while (cursor.moveToNext());
			}
			favorites = loaded;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closed on both success and caught failure, the cursor first.
		if (cursor != null) cursor.close();
		db.close();
		return favorites;
	}
}
