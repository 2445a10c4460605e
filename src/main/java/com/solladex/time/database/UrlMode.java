package com.solladex.time.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Controller for accessing the url mode table in the SQLite database.
 */

public class UrlMode extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "UrlMode.db";
    // Url mode table name
    private static final String TABLE_URLMODE = "UrlMode";
    // Url mode table columns
    private static final String COLUMN_URLMODE = "urlMode";
    /**
     * With AUTOINCREMENT the first inserted row gets id 1, which updateUrl and getUrl rely on.
     */
    private static final String COLUMN_ID = "id";
    // url mode table create statement
    private String CREATE_URLMODE_TABLE = "CREATE TABLE " + TABLE_URLMODE + "(" + COLUMN_URLMODE + " TEXT," + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT)";
    // SQL statement of the url mode table drop operation
    private String DROP_URLMODE_TABLE = "DROP TABLE IF EXISTS " + TABLE_URLMODE;

    /**
     * Constructs a new or existing controller for accessing the database.
     *
     * @param context Activity context.
     */
    public UrlMode(Context context) {
        // Kept in its own database file, apart from the time sheet database.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(CREATE_URLMODE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the stored url mode, after which getUrl returns empty until
        // addUrl runs again.
        db.execSQL(DROP_URLMODE_TABLE);
        onCreate(db);
    }


    /**
     * Add a new url mode to the UrlMode table in the database.
     *
     * @param urlMode The urlMode to be added.
     */
    public void addUrl(String urlMode) {
        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();
        // create ContentValues to add values as column-value pair.
        ContentValues values = new ContentValues();
        // Every call adds a new row; only the row with id 1 is ever read or updated, so later
        // inserts are never seen.
        values.put(COLUMN_URLMODE, urlMode);
        // insert values
        db.insert(TABLE_URLMODE, null, values);
        // close connection to database
        db.close();
    }

    /**
     * Update an existing url mode from the table in the database.
     *
     * @param urlMode The updated urlMode is passed.
     */
    public void updateUrl(String urlMode) {
        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();
        // create ContentValues to add values as column-value pair.
        ContentValues values = new ContentValues();
        // Only the row with id 1 changes; if the table is empty this updates nothing.
        values.put(COLUMN_URLMODE, urlMode);
        // updating row
        db.update(TABLE_URLMODE, values, COLUMN_ID + " = ?",
                new String[]{String.valueOf(1)});
        // close database
        db.close();
    }


    /**
     * Fetches the url mode from the UrlMode table of the database.
     *
     * @return The url mode is returned.
     */
    public String getUrl() {
        // array of columns to fetch
        String[] columns = {
                COLUMN_ID,
                COLUMN_URLMODE
        };
        // The cursor is closed before returning; the handle stays open.
        SQLiteDatabase db = this.getReadableDatabase();
        // query the url mode table
        Cursor cursor = db.query(TABLE_URLMODE, //Table to query
                columns,    //columns to return
                COLUMN_ID + " = ?",        //columns for the WHERE clause
                new String[]{String.valueOf(1)},     //The values for the WHERE clause
                null,  //group the rows
                null, //filter by row groups
                null); //The sort order
        // Stays empty when no row with id 1 exists.
        String result = "";
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex(COLUMN_URLMODE));
            cursor.close();
            return result;
        }
        cursor.close();
        return result;
    }


    /**
     * Counts the rows of the UrlMode table.
     *
     * @return The row count is returned.
     */
    public int rowCount() {
        // array of columns to fetch
        String[] columns = {
                COLUMN_URLMODE
        };
        // Callers can use a count of zero to choose addUrl over updateUrl.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_URLMODE, columns, null, null,
                null, null, null);
        // The cursor is closed but the database is left open.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


}
