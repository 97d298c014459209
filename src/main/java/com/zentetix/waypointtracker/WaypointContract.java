/*
 * Names the waypoints table and its columns for WaypointDBSQLHelper's create statement and
 * queries. WaypointEntry inherits _ID from BaseColumns, which becomes the autoincrementing integer
 * primary key.
 */
package com.zentetix.waypointtracker;

import android.provider.BaseColumns;

/**
 * WaypointContract defines the database structure
 */
public final class WaypointContract {
    // Empty constructor
    public WaypointContract(){}
    public static abstract class WaypointEntry implements BaseColumns {
        /**
         * Table and column names as stored in SQLite; renaming one here changes the SQL but not an
         * existing database file.
         */
        public static final String TABLE_NAME = "waypoints";
        public static final String COLUMN_NAME_WAYPOINT = "waypointname";
        public static final String COLUMN_LAT = "lat";
        public static final String COLUMN_LONG = "long";
        public static final String COLUMN_ALTITUDE = "altitude";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_ADDED_DATE = "addeddate";
        public static final String COLUMN_LAST_VISITED = "lastvisited";
        public static final String COLUMN_ICON = "icon";
        public static final String COLUMN_IMAGE = "image";
    }
}
