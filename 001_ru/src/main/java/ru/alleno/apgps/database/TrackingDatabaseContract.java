package ru.alleno.apgps.database;

import android.net.Uri;

/**
 * Contract of the tracking settings that the tracking app publishes through its content provider;
 * GPSData reads the "timeZone" column of its first row.
 */
public final class TrackingDatabaseContract {
    public static final String AUTHORITY = "ru.alleno.apgps.TrackingProvider";

    private TrackingDatabaseContract() {
    }

    public static final class dbEntry {
        public static final String TABLE_NAME = "settings";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final String COLUMN_TIME_ZONE = "timeZone";

        private dbEntry() {
        }
    }
}
