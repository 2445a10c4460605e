package com.solladex.time.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for accessing the pending time sheet table in the SQLite database.
 */

public class PendingTimeSheet extends SQLiteOpenHelper {

    // Database version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "uField.db";
    // Time sheet table name
    private static final String TABLE_TIMESHEET = "timeSheet";
    // Table columns
    private static final String COLUMN_TIMESHEET = "timeSheet";
    /**
     * The key (the date; the employee id and the date on the organization's shared device) is the
     * primary key, so each key holds at most one pending time sheet and lookups, updates and
     * deletes all key on it.
     */
    private static final String COLUMN_DATE = "date";
    // SQL statement to be executed to create the time sheet table.
    private String CREATE_TIMESHEET_TABLE = "CREATE TABLE " + TABLE_TIMESHEET + "(" + COLUMN_TIMESHEET + " TEXT," + COLUMN_DATE + " TEXT PRIMARY KEY NOT NULL)";
    // SQL statement to be executed to drop the time sheet table.
    private String DROP_TIMESHEET_TABLE = "DROP TABLE IF EXISTS " + TABLE_TIMESHEET;


    /**
     * Construct a new controller object for accessing the database.
     *
     * @param context Activity context.
     */
    public PendingTimeSheet(Context context) {
        // Passing a null cursor factory uses the default cursor; the version number decides when
        // onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(CREATE_TIMESHEET_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all pending time sheets that were not yet sent, then
        // rebuilds the empty table.
        db.execSQL(DROP_TIMESHEET_TABLE);
        onCreate(db);
    }

    /**
     * Add a new time sheet to the table in the database.
     */
    public void addTimeSheet(String date, String timeSheetDetails) {
        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();
        // create ContentValues to add values as column-value pair.
        ContentValues values = new ContentValues();
        // Both values are stored as text; the details are kept as the raw string given, with no
        // parsing here.
        values.put(COLUMN_TIMESHEET, timeSheetDetails);
        // Because date is the primary key, inserting a date that already exists fails and the row
        // is not added; callers use checkDate and updateDate for that case.
        values.put(COLUMN_DATE, date);
        // insert values
        db.insert(TABLE_TIMESHEET, null, values);
        // close connection to database
        db.close();
    }

    /**
     * Fetches the all time sheet dates from the database that are currently not synch to server.
     */
    public List<String> getAllTimeSheetDate() {
        // array of columns to fetch
        String[] columns = {
                COLUMN_DATE
        };

        // Stays empty when the table has no rows, so callers get an empty list rather than null.
        List<String> timeList = new ArrayList<>();

        // Each call opens and then closes the database, so the returned list is a snapshot and
        // later inserts or deletes do not change it.
        SQLiteDatabase db = this.getReadableDatabase();

        // query the time sheet table
        Cursor cursor = db.query(TABLE_TIMESHEET, columns, null, null,
                null, null, null);

        if (cursor.moveToFirst()) {
            do {
                // Rows come back in no defined order because no sort order is given.
                timeList.add(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return dates list
        return timeList;
    }



    /**
     * Fetches the table time sheet if the specified date is valid, else returns empty.
     */
    public String getTableTimeSheet( String date){
        // array of columns to fetch
        String[] columns = {
                COLUMN_DATE,
                COLUMN_TIMESHEET
        };

        // The cursor is closed on both return paths; the database handle stays open.
        SQLiteDatabase db = this.getReadableDatabase();

        // query the time sheet table
        Cursor cursor = db.query(TABLE_TIMESHEET, //Table to query
                columns,    //columns to return
                COLUMN_DATE + " = ?",        //columns for the WHERE clause
                new String[]{date},     //The values for the WHERE clause
                null,  //group the rows
                null, //filter by row groups
                null); //The sort order

        // Date is unique, so at most one row can match.
        if (cursor.moveToFirst()) {
            String result = cursor.getString(cursor.getColumnIndex(COLUMN_TIMESHEET));
            cursor.close();
            return result;
        }
        cursor.close();
        // An empty string means no row exists for the date; parsing it as JSON will throw.
        return "";
    }

    /**
     * Checks whether the date is valid.
     * Returns true if date exists else returns false
     */
    public boolean checkDate(String date) {
        // array of columns to fetch
        String[] columns = {
                COLUMN_DATE
        };
        SQLiteDatabase db = this.getReadableDatabase();
        // selection criteria
        String selection = COLUMN_DATE + " = ?";
        // selection argument
        String[] selectionArgs = {date};
        // query the time sheet table
        Cursor cursor = db.query(TABLE_TIMESHEET, //Table to query
                columns,    //columns to return
                selection,        //columns for the WHERE clause
                selectionArgs,        //The values for the WHERE clause
                null,  //group the rows
                null, //filter by row groups
                null); //The sort order
        // With date as primary key the count is only ever zero or one.
        int cursorCount = cursor.getCount();
        cursor.close();
        db.close();
        if (cursorCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Update the existing time sheet in the database.
     */
    public void updateDate(String date, String timeSheetDetails) {
        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();
        // create ContentValues to add values as column-value pair.
        ContentValues values = new ContentValues();
        // Only the details column is written, so the date key of the row stays as it is; if no row
        // has the date nothing is changed or inserted.
        values.put(COLUMN_TIMESHEET, timeSheetDetails);
        // updating row
        db.update(TABLE_TIMESHEET, values, COLUMN_DATE + " = ?",
                new String[]{date});

        // close database
        db.close();
    }

    /**
     * Returns the number of time sheets that are currently not synch to server.
     */
    public int rowCount() {
        // array of columns to fetch
        String[] columns = {
                COLUMN_TIMESHEET
        };
        // The cursor is closed but the database is left open.
        SQLiteDatabase db = this.getReadableDatabase();

        // Reading the whole column only to count rows costs a full table scan.
        Cursor cursor = db.query(TABLE_TIMESHEET, columns, null, null,
                null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Deletes the row specified by the date.
     */
    public void deleteRow(String date) {
        // A readable handle still executes the delete, because SQLiteOpenHelper usually returns
        // the same writable connection.
        SQLiteDatabase db = this.getReadableDatabase();
        // The bound argument keeps the date from being read as SQL text.
        String DELETE_ROW_TIMESHEET_TABLE = "delete from " + TABLE_TIMESHEET + " where " + COLUMN_DATE + " = ?";
        db.execSQL(DELETE_ROW_TIMESHEET_TABLE, new Object[]{date});
    }


}
