/*
 * Stores waypoints in one SQLite table through a single shared helper obtained with getInstance.
 * The framework runs onCreate to build the table the first time the database is opened. The insert
 * and update methods map Waypoint fields to columns, and the read methods map rows back into new
 * Waypoint objects. getDefaultWaypointName combines the list query and the existence query to find
 * the next free name of the form WP001. The data methods open the database themselves through
 * getReadableDatabase or getWritableDatabase.
 */
package com.zentetix.waypointtracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class WaypointDBSQLHelper extends SQLiteOpenHelper {
    /**
     * Type suffixes start with a space so they can follow a column name directly in the create
     * statement.
     */
    private static final String REAL_TYPE = " REAL";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Yields a table with _id INTEGER PRIMARY KEY AUTOINCREMENT followed by name, lat, long,
     * altitude, description, added date, last visited, icon and image columns; AUTOINCREMENT keeps
     * SQLite from reusing the id of a deleted row.
     */
    private static final String SQL_CREATE_WAYPOINTS_TABLE =
            "CREATE TABLE " + WaypointContract.WaypointEntry.TABLE_NAME + " (" +
                    WaypointContract.WaypointEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    WaypointContract.WaypointEntry.COLUMN_NAME_WAYPOINT + TEXT_TYPE + COMMA_SEP +
                    WaypointContract.WaypointEntry.COLUMN_LAT + REAL_TYPE + COMMA_SEP +
                    WaypointContract.WaypointEntry.COLUMN_LONG + REAL_TYPE + COMMA_SEP +
                    WaypointContract.WaypointEntry.COLUMN_ALTITUDE + REAL_TYPE + COMMA_SEP +
                    WaypointContract.WaypointEntry.COLUMN_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                    WaypointContract.WaypointEntry.COLUMN_ADDED_DATE + TEXT_TYPE + COMMA_SEP +
                    WaypointContract.WaypointEntry.COLUMN_LAST_VISITED + TEXT_TYPE + COMMA_SEP +
                    WaypointContract.WaypointEntry.COLUMN_ICON + TEXT_TYPE + COMMA_SEP +
                    WaypointContract.WaypointEntry.COLUMN_IMAGE + TEXT_TYPE +
                    " )";
    /**
     * SQLiteOpenHelper compares this with the version recorded in the database file; raising it
     * makes the framework call onUpgrade on the next open.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "db.db";

    /**
     * The one shared helper, created on first use by getInstance.
     */
    private static WaypointDBSQLHelper sInstance;

    /**
     * synchronized so two threads making the first call still create one helper; after that the
     * context argument is ignored.
     */
    public static synchronized WaypointDBSQLHelper getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new WaypointDBSQLHelper(context.getApplicationContext());
        }
        return sInstance;
    }
    /**
     * Private so every caller goes through getInstance.
     */
    private WaypointDBSQLHelper (Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so edits to the create statement do
        // not reach databases already on a device.
        db.execSQL(SQL_CREATE_WAYPOINTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * waypoint.id is not written; SQLite assigns the new row id. Returns false when insert reports
     * -1, which SQLiteDatabase.insert does on failure instead of throwing.
     */
    public boolean insertWaypoint(Waypoint waypoint) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues wpValues = new ContentValues();

        wpValues.put(WaypointContract.WaypointEntry.COLUMN_NAME_WAYPOINT, waypoint.name);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_LAT, waypoint.latitude);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_LONG, waypoint.longitude);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_ALTITUDE, waypoint.altitude);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_DESCRIPTION, waypoint.description);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_ADDED_DATE, waypoint.addedDate);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_LAST_VISITED, waypoint.lastVisited);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_ICON, waypoint.icon);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_IMAGE, waypoint.image);

        long rowID = db.insert(WaypointContract.WaypointEntry.TABLE_NAME, null, wpValues);
        return (rowID != -1);
    }

    /**
     * Rewrites every column except _id from the object, so a field left null becomes NULL in the
     * row.
     */
    public boolean updateWaypoint(Waypoint waypoint) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues wpValues = new ContentValues();

        wpValues.put(WaypointContract.WaypointEntry.COLUMN_NAME_WAYPOINT, waypoint.name);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_LAT, waypoint.latitude);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_LONG, waypoint.longitude);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_ALTITUDE, waypoint.altitude);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_DESCRIPTION, waypoint.description);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_ADDED_DATE, waypoint.addedDate);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_LAST_VISITED, waypoint.lastVisited);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_ICON, waypoint.icon);
        wpValues.put(WaypointContract.WaypointEntry.COLUMN_IMAGE, waypoint.image);

        // Selects the row whose _id equals the text in waypoint.id; the result is true only when
        // exactly one row changed, so an unknown id gives false.
        String strFilter = WaypointContract.WaypointEntry._ID + "=" + waypoint.id;
        int rowsUpdated = db.update(WaypointContract.WaypointEntry.TABLE_NAME, wpValues, strFilter , null);
        return (rowsUpdated == 1);
    }

    /**
     * True when a row with that id was removed; an absent id deletes nothing and gives false.
     */
    public boolean deleteWaypoint(long waypointID) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(WaypointContract.WaypointEntry.TABLE_NAME,
                WaypointContract.WaypointEntry._ID + "=" + waypointID,
                null) > 0;
    }


    /**
     * An exact, case-sensitive match under SQLite's default comparison; only the row count is
     * used, so duplicate names still give true.
     */
    public boolean checkIfWaypointExists(String waypointName) {
        SQLiteDatabase db = getReadableDatabase();
        // Query Waypoint table for waypointName
        String[] projection = {
                WaypointContract.WaypointEntry.COLUMN_NAME_WAYPOINT
        };
        String selection = WaypointContract.WaypointEntry.COLUMN_NAME_WAYPOINT + " = ?";
        String[] selectionArgs = { waypointName };
        // Only the name column is projected because the result is just counted.
        Cursor cursor = db.query(
                WaypointContract.WaypointEntry.TABLE_NAME,  // The table to query
                projection,                               // The columns to return
                selection,                                // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                              // don't group the rows
                null,                               // don't filter by row groups
                null                               // The sort order
        );
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Clears and refills the caller's list in place rather than returning a new one. With no ORDER
     * BY the row order is whatever SQLite returns. The image column is not selected, so image
     * stays null in every result.
     */
    public void getWaypoints(List<Waypoint> waypointList) {
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                WaypointContract.WaypointEntry._ID,
                WaypointContract.WaypointEntry.COLUMN_NAME_WAYPOINT,
                WaypointContract.WaypointEntry.COLUMN_LAT,
                WaypointContract.WaypointEntry.COLUMN_LONG,
                WaypointContract.WaypointEntry.COLUMN_ALTITUDE,
                WaypointContract.WaypointEntry.COLUMN_DESCRIPTION,
                WaypointContract.WaypointEntry.COLUMN_ADDED_DATE,
                WaypointContract.WaypointEntry.COLUMN_LAST_VISITED,
                WaypointContract.WaypointEntry.COLUMN_ICON
        };
        Cursor cursor = db.query(
                WaypointContract.WaypointEntry.TABLE_NAME,  // The table to query
                projection,                               // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                              // don't group the rows
                null,                               // don't filter by row groups
                null                               // The sort order
        );
        waypointList.clear();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and the list stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Waypoint waypoint = new Waypoint();
            // The row id is kept as text, the same form updateWaypoint puts back into its filter.
            waypoint.id = String.valueOf(cursor.getLong(
                    cursor.getColumnIndex(WaypointContract.WaypointEntry._ID)));
            waypoint.latitude = cursor.getDouble(
                    cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_LAT));
            waypoint.longitude = cursor.getDouble(
                    cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_LONG));
            waypoint.altitude = cursor.getDouble(
                    cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_ALTITUDE));
            waypoint.name = cursor.getString(
                    cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_NAME_WAYPOINT));
            waypoint.description = cursor.getString(
                    cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_DESCRIPTION));
            waypoint.icon = cursor.getString(
                    cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_ICON));
            waypoint.addedDate = cursor.getString(
                    cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_ADDED_DATE));
            waypoint.lastVisited = cursor.getString(
                    cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_LAST_VISITED));
            waypointList.add(waypoint);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Binds the id as a query argument and reads the first matching row. The id must exist; with
     * no match the reads below have no current row to read. waypoint.id is copied from the
     * argument, not from the row.
     */
    public Waypoint getWaypoint(long waypointID) {
        SQLiteDatabase db = getReadableDatabase();
        Waypoint waypoint;
        String[] projection = {
                WaypointContract.WaypointEntry._ID,
                WaypointContract.WaypointEntry.COLUMN_NAME_WAYPOINT,
                WaypointContract.WaypointEntry.COLUMN_LAT,
                WaypointContract.WaypointEntry.COLUMN_LONG,
                WaypointContract.WaypointEntry.COLUMN_ALTITUDE,
                WaypointContract.WaypointEntry.COLUMN_DESCRIPTION,
                WaypointContract.WaypointEntry.COLUMN_ADDED_DATE,
                WaypointContract.WaypointEntry.COLUMN_LAST_VISITED,
                WaypointContract.WaypointEntry.COLUMN_ICON
        };
        String selection = WaypointContract.WaypointEntry._ID + " = ?";
        String[] selectionArgs = { String.valueOf(waypointID) };
        Cursor cursor = db.query(
                WaypointContract.WaypointEntry.TABLE_NAME,  // The table to query
                projection,                               // The columns to return
                selection,                                // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                              // don't group the rows
                null,                               // don't filter by row groups
                null                               // The sort order
        );
        cursor.moveToFirst();
        waypoint = new Waypoint();
        waypoint.id = String.valueOf(waypointID);
        waypoint.latitude = cursor.getDouble(
                cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_LAT));
        waypoint.longitude = cursor.getDouble(
                cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_LONG));
        waypoint.altitude = cursor.getDouble(
                cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_ALTITUDE));
        waypoint.name = cursor.getString(
                cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_NAME_WAYPOINT));
        waypoint.description = cursor.getString(
                cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_DESCRIPTION));
        waypoint.icon = cursor.getString(
                cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_ICON));
        waypoint.addedDate = cursor.getString(
                cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_ADDED_DATE));
        waypoint.lastVisited = cursor.getString(
                cursor.getColumnIndex(WaypointContract.WaypointEntry.COLUMN_LAST_VISITED));
        cursor.close();

        return waypoint;
    }

    /**
     * Starts at the row count plus one and counts upward until the name is free. With three
     * waypoints named WP001, WP002 and WP004, it tries WP004, finds it taken and returns WP005.
     */
    public String getDefaultWaypointName() {
        List<Waypoint> waypointList = new ArrayList<>();
        getWaypoints(waypointList);
        int ind = waypointList.size() + 1;
        // Each candidate costs one query, so a run of taken names means one query per name.
        while (checkIfWaypointExists(convertIndexToName(ind))) {
            ind++;
        }
        return convertIndexToName(ind);
    }

    /**
     * Zero-pads to three digits: 7 gives WP007, 42 gives WP042, and 100 or more is used as is,
     * e.g. WP1234.
     */
    private String convertIndexToName(int ind) {
        String result = "";
        if (ind < 10){
            result = "WP00" + ind;
        } else if (ind < 100) {
            result = "WP0" + ind;
        } else {
            result = "WP" + ind;
        }
        return result;
    }

}
