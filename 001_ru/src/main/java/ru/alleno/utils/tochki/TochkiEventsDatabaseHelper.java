/*
 * SQLite helper for the database named TochkiDB, whose constructor makes sure the TochkiEvents
 * table exists with id and event columns. That work is not done in onCreate or onUpgrade, which
 * are both empty. Instead the constructor opens a database of the same name through DatabaseHelper
 * and runs createTable. createTable looks the table up in sqlite_master, adds any missing column
 * with ALTER TABLE if the table exists, and otherwise builds a CREATE TABLE statement from a
 * name-to-type map. Because it checks first, running it on every construction leaves an existing
 * table as it is.
 */
package ru.alleno.utils.tochki;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import ru.alleno.apgps.database.DatabaseHelper;

public class TochkiEventsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "TochkiDB";

    private static final String TAG = "TochkiEventsDB";

    private final String DATABASE_TABLE_NAME = "TochkiEvents";

    private final String DATABASE_ID_COLUMN = "id";
    private final String DATABASE_EVENT_COLUMN = "event";

    TochkiEventsDatabaseHelper(Context context) {
        /* Здесь первыми двумя параметрами являются контекст и имя БД, третьим параметром является CursorFactory, далее идет версия БД int */
        super(context, DATABASE_NAME, null, 1);

        // Runs on every construction, so the schema is checked each time a helper is made.
        createTable(context);
    }

    public void createTable(Context context) {
        SQLiteDatabase _database;
        // The table is created through a separate helper opened with the same database name, not
        // through this helper's own onCreate.
        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        _database = dbHelper.getWritableDatabase();

        // Hashtable keys come back in no fixed order, so column order in a new table does not
        // follow the put order.
        Dictionary<String, String> databaseFields = new Hashtable<>();
        databaseFields.put(DATABASE_ID_COLUMN, "integer primary key autoincrement");
        databaseFields.put(DATABASE_EVENT_COLUMN, "text");

        createTable(_database, DATABASE_TABLE_NAME, databaseFields);
    }

    public void createTable(SQLiteDatabase database, String tableName, Dictionary<String, String> tableFields) {

        String SQLCreateTable;
        Cursor dbCursor;

        // A matching row in sqlite_master means the table exists, and a count above zero selects
        // the column-check branch.
        SQLCreateTable = String.format(Locale.US, "SELECT * FROM sqlite_master WHERE type='table' AND name = '%s'", tableName);

        dbCursor = database.rawQuery(SQLCreateTable, null);

        if (dbCursor != null) {
            /* Если таблица существует */
            if (dbCursor.getCount() > 0) {
                dbCursor.close();

                // All rows are queried only to read the column names.
                dbCursor = database.query(tableName, null, null, null, null, null, null);

                String[] columnNames = dbCursor.getColumnNames();

                boolean isColumnExists;

                Enumeration<String> keys = tableFields.keys();

                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();

                    //Check column
                    isColumnExists = false;

                    // Column names are compared exactly and case-sensitively against the map keys.
                    for (String columnName : columnNames) {
                        if (columnName.equals(key)) {
                            isColumnExists = true;
                            break;
                        }
                    }

                    if (!isColumnExists) {
                        try {
                            // A failed ALTER is printed and skipped, so the remaining missing
                            // columns are still tried.
                            database.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s %s", tableName, key, tableFields.get(key)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                //Create Table
                boolean isDotNeed = false;

                StringBuilder tableStructure = new StringBuilder();

                Enumeration<String> keys = tableFields.keys();

                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();

                    // A separator is added before every item but the first, giving for example "id
                    // integer primary key autoincrement, event text", in whatever order the keys
                    // come.
                    if (isDotNeed) {
                        tableStructure.append(", ");
                    }

                    tableStructure.append(key).append(" ").append(tableFields.get(key));

                    isDotNeed = true;
                }

                database.execSQL(String.format(Locale.US, "CREATE TABLE %s (%s);", tableName, tableStructure.toString()));
            }
        }
        // Closes whichever cursor is still open, the column query in the first branch or the
        // sqlite_master lookup in the second.
        closeCursor(dbCursor);
    }

    private void closeCursor(Cursor dbCursor) {
        if (dbCursor != null && !dbCursor.isClosed()) {
            dbCursor.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
