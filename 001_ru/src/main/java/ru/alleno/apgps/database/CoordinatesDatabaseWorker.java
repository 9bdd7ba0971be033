package ru.alleno.apgps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Keeps the last known point (one row): coordinates, accuracy, time, provider and the "timezone"
 * extra. read returns null while nothing is stored.
 */
public class CoordinatesDatabaseWorker {
    private static final String DATABASE_NAME = "Coordinates";
    private static final String TABLE_NAME = "LastCoordinate";
    private static final String AUTOID = "autoid";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ACCURACY = "accuracy";
    private static final String TIME = "time";
    private static final String PROVIDER = "provider";
    private static final String TIMEZONE = "timezone";

    private final DatabaseHelper dbHelper;

    public CoordinatesDatabaseWorker(Context context) {
        dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Dictionary<String, String> fields = new Hashtable<String, String>();
        fields.put(AUTOID, "integer primary key autoincrement");
        fields.put(LATITUDE, "real");
        fields.put(LONGITUDE, "real");
        fields.put(ACCURACY, "real");
        fields.put(TIME, "bigint");
        fields.put(PROVIDER, "text");
        fields.put(TIMEZONE, "text");
        dbHelper.createTable(database, TABLE_NAME, fields);
        dbHelper.createLimitTrigger(database, TABLE_NAME, AUTOID, 1);
    }

    public void write(Location location) {
        ContentValues values = new ContentValues();
        values.put(LATITUDE, location.getLatitude());
        values.put(LONGITUDE, location.getLongitude());
        values.put(ACCURACY, location.getAccuracy());
        values.put(TIME, location.getTime());
        values.put(PROVIDER, location.getProvider());
        Bundle extras = location.getExtras();
        values.put(TIMEZONE, extras != null ? extras.getString("timezone") : null);
        dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    public Location read() {
        Location location = null;
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, AUTOID + " DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                location = new Location(cursor.getString(cursor.getColumnIndex(PROVIDER)));
                location.setLatitude(cursor.getDouble(cursor.getColumnIndex(LATITUDE)));
                location.setLongitude(cursor.getDouble(cursor.getColumnIndex(LONGITUDE)));
                location.setAccuracy(cursor.getFloat(cursor.getColumnIndex(ACCURACY)));
                location.setTime(cursor.getLong(cursor.getColumnIndex(TIME)));
                String timezone = cursor.getString(cursor.getColumnIndex(TIMEZONE));
                if (timezone != null) {
                    Bundle extras = new Bundle();
                    extras.putString("timezone", timezone);
                    location.setExtras(extras);
                }
            }
        } finally {
            cursor.close();
        }
        return location;
    }
}
