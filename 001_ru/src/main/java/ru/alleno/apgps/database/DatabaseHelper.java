package ru.alleno.apgps.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Opens a database by name. Tables are made by the workers through createTable, not by the
 * version mechanism, so onCreate and onUpgrade are empty.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    /**
     * Creates the table from name to type pairs, or adds columns missing from an existing table;
     * existing columns are never altered or removed.
     */
    public void createTable(SQLiteDatabase database, String tableName, Dictionary<String, String> tableFields) {
        Cursor dbCursor = database.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name = ?",
                new String[]{tableName});

        if (dbCursor != null) {
            if (dbCursor.getCount() > 0) {
                dbCursor.close();

                // An unfiltered query is used only to read the column names.
                dbCursor = database.query(tableName, null, null, null, null, null, null);
                String[] columnNames = dbCursor.getColumnNames();

                Enumeration<String> keys = tableFields.keys();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    boolean isColumnExists = false;
                    for (String columnName : columnNames) {
                        if (columnName.equals(key)) {
                            isColumnExists = true;
                            break;
                        }
                    }
                    if (!isColumnExists) {
                        try {
                            database.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s %s", tableName, key, tableFields.get(key)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                boolean isDotNeed = false;
                StringBuilder tableStructure = new StringBuilder();
                Enumeration<String> keys = tableFields.keys();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    if (isDotNeed) {
                        tableStructure.append(", ");
                    }
                    tableStructure.append(key).append(" ").append(tableFields.get(key));
                    isDotNeed = true;
                }
                database.execSQL(String.format(Locale.US, "CREATE TABLE %s (%s);", tableName, tableStructure.toString()));
            }
        }
        if (dbCursor != null && !dbCursor.isClosed()) {
            dbCursor.close();
        }
    }

    /**
     * Keeps at most maxRows rows in the table: after each insert the rows with the lowest
     * autoIdField values beyond the newest maxRows are deleted.
     */
    public void createLimitTrigger(SQLiteDatabase database, String tableName, String autoIdField, int maxRows) {
        database.execSQL(String.format(Locale.US,
                "CREATE TRIGGER IF NOT EXISTS %1$s_limit AFTER INSERT ON %1$s BEGIN "
                        + "DELETE FROM %1$s WHERE %2$s NOT IN (SELECT %2$s FROM %1$s ORDER BY %2$s DESC LIMIT %3$d); END;",
                tableName, autoIdField, maxRows));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
