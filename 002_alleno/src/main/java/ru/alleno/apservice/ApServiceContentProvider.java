/*
 * Stores and serves two Base64-coded byte pairs, each a data blob with its signature, chosen by
 * the URI's last path segment. query has native getData fill a DataSignContainer and returns the
 * pair as one cursor row; insert decodes the Base64 columns and passes them to native saveData.
 * Both methods use files in the parent of the app's files directory, and the native library is
 * loaded once when the class initialises. delete and update change nothing and report 0 rows.
 */
package ru.alleno.apservice;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

public class ApServiceContentProvider extends ContentProvider {
    static final String AUTHORITY = "ru.alleno.apservice";
    /**
     * Compared with the lower-cased last path segment, so each id matches in any letter case.
     */
    static final String URI_LICENSE_DATA = "8ffb34a3-248b-452e-83d0-65e4f0915b63";
    static final String URI_INFO = "e59dc92b-5114-4696-ab2c-82f1fcc04854";
    static final int FOR_LICENSE_DATA = 0;
    static final int FOR_INFO = 1;
    static final String DATA_PATH = "licensedata";
    private static final String LICENSE_DATA_FILENAME = ".licenseid";
    private static final String INFO_FILENAME = ".info";

    static {
        // Binds getData and saveData before any query or insert can call them.
        System.loadLibrary("apservice");
    }

    public ApServiceContentProvider() {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings2, String s2)
    {
        String end = uri.getLastPathSegment();
        end = end.toLowerCase();
        DataSignContainer dataContainer = new DataSignContainer();
        // The parent of the files directory, so files are written beside files/, for example
        // parentDir + "/.licenseid".
        String path = getContext().getFilesDir().getParent();
        if (end.equals(URI_LICENSE_DATA))
            ApServiceContentProvider.getData(dataContainer, path + "/" + LICENSE_DATA_FILENAME);
        if (end.equals(URI_INFO))
            ApServiceContentProvider.getData(dataContainer, path + "/" + INFO_FILENAME);
        MatrixCursor mc = new MatrixCursor(new String[]{"data", "sign"});
        // data stays null when the last path segment matches neither known id
        if (dataContainer.data != null && dataContainer.data.length > 0) {
            MatrixCursor.RowBuilder rb = mc.newRow();
            rb.add(Base64.encodeToString(dataContainer.data, Base64.DEFAULT));
            rb.add(Base64.encodeToString(dataContainer.sign, Base64.DEFAULT));
        }
        return mc;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        byte[] data = Base64.decode(contentValues.getAsString("data"), Base64.DEFAULT);
        // Empty data writes nothing and still returns the given URI.
        if (data.length == 0)
            return uri;
        byte[] sign = Base64.decode(contentValues.getAsString("sign"), Base64.DEFAULT);
        String end = uri.getLastPathSegment();
        end = end.toLowerCase();
        String path = getContext().getFilesDir().getParent();
        if (end.equals(URI_LICENSE_DATA))
            ApServiceContentProvider.saveData(data, sign, path + "/" + LICENSE_DATA_FILENAME);
        if (end.equals(URI_INFO))
            ApServiceContentProvider.saveData(data, sign, path + "/" + INFO_FILENAME);
        return uri;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // With the platform constant this gives
        // "vnd.android.cursor.dir/vnd.ru.alleno.apservice.licensedata" for every URI.
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + "vnd." + AUTHORITY + "." + DATA_PATH;
    }

    /**
     * Returns nothing; results come back only through the container's fields.
     */
    public static native void getData(DataSignContainer dataContainer, String path);

    public static native void saveData(byte[] data, byte[] sign, String path);

    /**
     * Holds the pair getData writes, which query reads afterwards.
     */
    static class DataSignContainer {
        private byte[] data;
        private byte[] sign;
    }
}
