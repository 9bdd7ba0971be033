/*
 * Keeps the latest delta and elapsed pair in the TimeChangeLastDelta table. The constructor
 * creates the table and a limit trigger of 1 through the helper from EventDatabaseManager, which
 * must be initialized first. write inserts the two values from a LastDeltaObject map, and read
 * returns a list holding at most the newest row, as a LastDeltaObject.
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

public class TimeChangeLastDeltaDatabaseWorker extends SystemEventDatabaseWorker {

    private String DATABASE_TABLE_NAME = "TimeChangeLastDelta";
    private final String TABLE_LASTDELTA_AUTOID_FIELD_NAME = "autoid";
    private final String TABLE_LASTDELTA_DELTA_FIELD_NAME = "delta";
    private final String TABLE_LASTDELTA_ELAPSED_TIME_FIELD_NAME = "elapsed";


    public TimeChangeLastDeltaDatabaseWorker(Context context) {
        super(context);

        Dictionary<String, String> databaseFields = new Hashtable<String, String>();
        DatabaseHelper dbHelper = EventDatabaseManager.getInstance().getDatabaseHelper();

        databaseFields.put(TABLE_LASTDELTA_AUTOID_FIELD_NAME, "integer primary key autoincrement");
        // SQLite gives bigint integer affinity, which stores 64-bit values, so long delta and
        // elapsed values come back unchanged.
        databaseFields.put(TABLE_LASTDELTA_DELTA_FIELD_NAME, "bigint");
        databaseFields.put(TABLE_LASTDELTA_ELAPSED_TIME_FIELD_NAME, "bigint");

        dbHelper.createTable(_database, DATABASE_TABLE_NAME, databaseFields);
        dbHelper.createLimitTrigger(_database, DATABASE_TABLE_NAME, TABLE_LASTDELTA_AUTOID_FIELD_NAME, 1);

    }

    @Override
    public void write(EventObject obj){
        HashMap<String, Object> lastDeltaMap = obj.getObjectMap();
        ContentValues contentValues = new ContentValues();
        // The (long) cast unboxes the map value, so the map must hold a Long under each key; a
        // missing key throws NullPointerException and an Integer throws ClassCastException.
        contentValues.put(TABLE_LASTDELTA_DELTA_FIELD_NAME, (long) lastDeltaMap.get(TABLE_LASTDELTA_DELTA_FIELD_NAME));
        contentValues.put(TABLE_LASTDELTA_ELAPSED_TIME_FIELD_NAME, (long) lastDeltaMap.get(TABLE_LASTDELTA_ELAPSED_TIME_FIELD_NAME));

        _database.beginTransaction();
        _database.insert(DATABASE_TABLE_NAME, null, contentValues);
        _database.setTransactionSuccessful();
        _database.endTransaction();
    }

    @Override
    public List<EventObject> read(){

        List<EventObject> res = new ArrayList<EventObject>();
        // Only the row with the highest autoid is fetched: after writes of delta 5 and then delta
        // 7, read returns one LastDeltaObject with delta 7.
        Cursor dbData = _database.rawQuery(String.format(Locale.US, "SELECT * FROM %s ORDER BY %s DESC LIMIT 1",
                DATABASE_TABLE_NAME, TABLE_LASTDELTA_AUTOID_FIELD_NAME), null);

        try {
            if (dbData.moveToFirst() && dbData.getCount() != 0) {
                long delta = dbData.getLong(dbData.getColumnIndex(TABLE_LASTDELTA_DELTA_FIELD_NAME));
                long elapsed = dbData.getLong(dbData.getColumnIndex(TABLE_LASTDELTA_ELAPSED_TIME_FIELD_NAME));

                LastDeltaObject lastDeltaObject = new LastDeltaObject(delta, elapsed);
                res.add(lastDeltaObject);
            }
        } finally {
            dbData.close();
        }

        return res;
    }

}
