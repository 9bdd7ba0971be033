/*
 * Keeps one process-wide manager that hands out a shared writable SQLite database taken from the
 * helper given at initialization. It counts opens so that the first openDatabase creates the
 * handle and the matching last closeDatabase closes it. initializeInstance must run before
 * getInstance, which otherwise throws; the worker constructors depend on this.
 */
package ru.alleno.utils.Database;

import android.database.sqlite.SQLiteDatabase;

import ru.alleno.apgps.database.DatabaseHelper;

/** Менеджер доступа к базе данных событий. Контекст приложения здесь не указывается.
 * Работает он через singleton pattern.*/

public class EventDatabaseManager {

    private static EventDatabaseManager instance;
    private static DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    private int mOpenCounter;

    /** Инициализация параметров*/

    public static synchronized void initializeInstance(DatabaseHelper helper) {
        // Only the first call takes effect; later calls keep the existing instance and ignore
        // their helper argument.
        if (instance == null) {
            instance = new EventDatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized EventDatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(EventDatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    /** Получение хелпера, необходимо для создания таблиц*/

    public DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        // Opens and closes must be paired: three opens followed by three closes fetch the database
        // once and close it once.
        if(mOpenCounter == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        if(mOpenCounter == 0) {
            // Closing database
            mDatabase.close();
        }
    }
}
