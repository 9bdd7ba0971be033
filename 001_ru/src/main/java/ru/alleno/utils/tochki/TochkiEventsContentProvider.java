/*
 * Content provider over the events table, backed by TochkiEventsDatabaseHelper. Incoming URIs are
 * matched against the contract's table and row forms. Only the whole-table URI (code 200) is acted
 * on by query, insert and delete; any other URI returns null or 0. A successful insert notifies
 * observers of the table URI, and cursors from query are registered for that notification.
 */
package ru.alleno.utils.tochki;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import org.jetbrains.annotations.Nullable;

import ru.alleno.utils.Logging.FLog;

public class TochkiEventsContentProvider extends ContentProvider {

    public static final int CODE_DB = 200;
    public static final int CODE_DB_WITH_ID = 201;
    /**
     * Built once when the class loads and shared by every operation.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    private TochkiEventsDatabaseHelper tochkiHelper;

    public static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = TochkiDatabaseContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, TochkiDatabaseContract.dbEntry.DATABASE_TABLE_NAME, CODE_DB);
        // The "#" segment matches digits only, so TochkiEvents/7 maps to 201 while
        // TochkiEvents/abc matches nothing.
        matcher.addURI(authority, TochkiDatabaseContract.dbEntry.DATABASE_TABLE_NAME + "/#", CODE_DB_WITH_ID);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Building the helper also creates or extends the events table, so the schema is checked
        // at each provider start.
        tochkiHelper = new TochkiEventsDatabaseHelper(getContext());
        return tochkiHelper != null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        Cursor cursor = null;
        // Projection, selection, arguments and sort order pass straight to SQLite, with no
        // grouping or having clause.
        switch (sUriMatcher.match(uri)) {
            case CODE_DB: {
                SQLiteDatabase db = tochkiHelper.getReadableDatabase();
                cursor = db.query(TochkiDatabaseContract.dbEntry.DATABASE_TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }
        }
        if (cursor != null) {
            // Lets a cursor's observers be told when insert calls notifyChange on the same URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        Uri neededUri = null;
        SQLiteDatabase db = tochkiHelper.getWritableDatabase();
        // Write-ahead logging is enabled on each write before the operation.
        db.enableWriteAheadLogging();
        switch (sUriMatcher.match(uri)) {
            case CODE_DB: {
                long _id = db.insert(TochkiDatabaseContract.dbEntry.DATABASE_TABLE_NAME, null, contentValues);
                // SQLite returns -1 when the row could not be inserted, and then no change is
                // announced.
                if (_id != -1) {
                    try {
                        // A failure while notifying is logged rather than thrown, so the inserted
                        // row is still reported back.
                        getContext().getContentResolver().notifyChange(uri, null);
                    } catch (Exception e) {
                        FLog.INSTANCE.i("<<tochki", "insert Exception : " + e);
                    }
                }

                // The returned URI ends with the insert's row id, for example row 12 gives
                // .../TochkiEvents/12.
                neededUri = TochkiDatabaseContract.dbEntry.buildDbUriWithId(_id);
                break;
            }
        }
        return neededUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int rowsDeleted = 0;

        switch (sUriMatcher.match(uri)) {
            case CODE_DB: {
                SQLiteDatabase db = tochkiHelper.getWritableDatabase();
                db.enableWriteAheadLogging();
                // A null selection deletes every row; the returned value is the number of rows
                // removed.
                rowsDeleted = db.delete(TochkiDatabaseContract.dbEntry.DATABASE_TABLE_NAME,
                        selection, selectionArgs);
                break;
            }
        }
        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {

        return 0;
    }
}
