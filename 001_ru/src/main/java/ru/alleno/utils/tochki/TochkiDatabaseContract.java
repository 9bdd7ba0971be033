/*
 * Defines the content URIs and names for the events table. The table URI is the authority's base
 * URI with the table name appended, and a row URI appends the row id as well.
 */
package ru.alleno.utils.tochki;

import android.net.Uri;
import android.provider.BaseColumns;

public class TochkiDatabaseContract {

    //Content Provider
    public static final String CONTENT_AUTHORITY = "ru.alleno.database.TochkiContentProvider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public TochkiDatabaseContract() {
    }

    public static final class dbEntry implements BaseColumns {
        public static final String DATABASE_NAME = "TochkiDB";
        public static final String DATABASE_TABLE_NAME = "TochkiEvents";

        //Content Uri
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(DATABASE_TABLE_NAME).build();;

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_EVENT = "event";

        public static Uri buildDbUriWithId(long id){
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }
    }
}
