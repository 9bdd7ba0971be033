/*
 * Base for workers that store system events in a SQLite database named SystemEvents. The
 * constructor initializes the shared EventDatabaseManager with a DatabaseHelper and opens the
 * database with write-ahead logging enabled. Subclasses then implement write and read of
 * EventObject records on that open handle.
 */
package ru.alleno.utils.Database.abstractions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import ru.alleno.apgps.database.DatabaseHelper;
import ru.alleno.utils.Database.EventDatabaseManager;

public abstract class SystemEventDatabaseWorker {
    protected final SQLiteDatabase _database;
    private final String DATABASE_NAME = "SystemEvents";

    protected SystemEventDatabaseWorker(Context context) {
        EventDatabaseManager.initializeInstance(new DatabaseHelper(context, DATABASE_NAME));
        _database = EventDatabaseManager.getInstance().openDatabase();
        _database.enableWriteAheadLogging();
    }

    public abstract void write(EventObject object);
    public abstract List<EventObject> read();
}
