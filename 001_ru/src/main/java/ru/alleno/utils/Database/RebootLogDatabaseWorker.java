/*
 * Stores and reads rows of the RebootLog table through the database handle inherited from
 * SystemEventDatabaseWorker. The constructor creates the table and its limit trigger through the
 * helper held by EventDatabaseManager, so that manager must already be initialized. write copies
 * the id, datetime, timezone and action entries of an object's map into one insert, and read turns
 * the newest rows back into RebootLogObject instances.
 */
package ru.alleno.utils.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import ru.alleno.apgps.database.DatabaseHelper;
import ru.alleno.utils.Database.abstractions.EventObject;
import ru.alleno.utils.Database.abstractions.SystemEventDatabaseWorker;

public class RebootLogDatabaseWorker extends SystemEventDatabaseWorker {

    private String DATABASE_TABLE_NAME = "RebootLog";
    private final String TABLE_LOG_AUTOID_FIELD_NAME = "autoid";
    private final String TABLE_LOG_ID_FIELD_NAME = "id";
    private final String TABLE_LOG_DATETIME_FIELD_NAME = "datetime";
    private final String TABLE_LOG_TIMEZONE_FIELD_NAME = "timezone";
    private final String TABLE_LOG_ACTION_FIELD_NAME = "action";


    public RebootLogDatabaseWorker(Context context) {
        super(context);

        // Column name to SQL type, passed to the helper's createTable; autoid is the autoincrement
        // key that read sorts by.
        Dictionary<String, String> databaseFields = new Hashtable<String, String>();
        DatabaseHelper dbHelper = EventDatabaseManager.getInstance().getDatabaseHelper();

        databaseFields.put(TABLE_LOG_AUTOID_FIELD_NAME, "integer primary key autoincrement");
        databaseFields.put(TABLE_LOG_ID_FIELD_NAME, "text");
        databaseFields.put(TABLE_LOG_DATETIME_FIELD_NAME, "text");
        databaseFields.put(TABLE_LOG_TIMEZONE_FIELD_NAME, "text");
        databaseFields.put(TABLE_LOG_ACTION_FIELD_NAME, "text");

        dbHelper.createTable(_database, DATABASE_TABLE_NAME, databaseFields);
        // The limit passed here, 100, is the same number read uses in its LIMIT clause.
        dbHelper.createLimitTrigger(_database, DATABASE_TABLE_NAME, TABLE_LOG_AUTOID_FIELD_NAME, 100);

    }

    @Override
    public void write(EventObject obj){
        HashMap<String, Object> lastDeltaMap = obj.getObjectMap();
        ContentValues contentValues = new ContentValues();

        // The map must hold String values under these keys, and RebootLogObject supplies all four;
        // a missing key casts to null and is stored as null.
        contentValues.put(TABLE_LOG_ID_FIELD_NAME, (String) lastDeltaMap.get(TABLE_LOG_ID_FIELD_NAME));
        contentValues.put(TABLE_LOG_DATETIME_FIELD_NAME, (String) lastDeltaMap.get(TABLE_LOG_DATETIME_FIELD_NAME));
        contentValues.put(TABLE_LOG_TIMEZONE_FIELD_NAME, (String) lastDeltaMap.get(TABLE_LOG_TIMEZONE_FIELD_NAME));
        contentValues.put(TABLE_LOG_ACTION_FIELD_NAME, (String) lastDeltaMap.get(TABLE_LOG_ACTION_FIELD_NAME));

        // The insert runs in its own transaction, and it is marked successful right after the
        // insert so that endTransaction commits it.
        _database.beginTransaction();
        _database.insert(DATABASE_TABLE_NAME, null, contentValues);
        _database.setTransactionSuccessful();
        _database.endTransaction();
    }

    @Override
    public List<EventObject> read(){

        List<EventObject> res = new ArrayList<EventObject>();
        // Newest first: rows are sorted by descending autoid, at most 100 of them.
        Cursor dbData = _database.rawQuery(String.format(Locale.US, "SELECT * FROM %s ORDER BY %s DESC LIMIT 100",
                DATABASE_TABLE_NAME, TABLE_LOG_AUTOID_FIELD_NAME), null);

        try {
            // An empty table makes moveToFirst return false, so an empty list is returned, never
            // null.
            if (dbData.moveToFirst() && dbData.getCount() != 0) {
                do {
                    String id = dbData.getString(dbData.getColumnIndex(TABLE_LOG_ID_FIELD_NAME));
                    String dateTime = dbData.getString(dbData.getColumnIndex(TABLE_LOG_DATETIME_FIELD_NAME));
                    String timezone = dbData.getString(dbData.getColumnIndex(TABLE_LOG_TIMEZONE_FIELD_NAME));
                    String action = dbData.getString(dbData.getColumnIndex(TABLE_LOG_ACTION_FIELD_NAME));

                    RebootLogObject logObject = new RebootLogObject(id, dateTime, timezone, action);
                    res.add(logObject);
                } while (dbData.moveToNext());
            }
        } finally {
            // Closing the cursor in finally releases it even if a column read throws.
            dbData.close();
        }

        return res;
    }

}
