/*
 * Base for classes that write and read EventObject records in the "SystemEvents" SQLite database,
 * opened through a shared manager in the constructor.
 */
package ru.alleno.utils.Database.abstractions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import ru.alleno.apgps.database.DatabaseHelper;
import ru.alleno.utils.Database.EventDatabaseManager;

abstract public class TimeChangeEventDatabaseWorker {
    private final String DATABASE_NAME = "SystemEvents";

    protected final SQLiteDatabase _database;

    protected TimeChangeEventDatabaseWorker(final Context context) {
        // The manager is initialized here before getInstance is called on the next line.
        EventDatabaseManager.initializeInstance(new DatabaseHelper(context, DATABASE_NAME));
        _database = EventDatabaseManager.getInstance().openDatabase();
        // Write-ahead logging lets reads run while a write is in progress.
        _database.enableWriteAheadLogging();
    }

    abstract public void write(final EventObject eventObject);

    abstract public List<EventObject> read();
}
