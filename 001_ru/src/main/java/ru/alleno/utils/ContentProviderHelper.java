/*
 * Reads one Base64-encoded value from a content provider. The key chooses between two fixed record
 * URIs, and the whole result is queried. The value is then taken from column idCode of the first
 * row and decoded with default Base64 flags. Null is returned when the provider gives no cursor or
 * the cursor has no rows.
 */
package ru.alleno.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

public class ContentProviderHelper {
    public static final int LICENSE_DATA_STORED = 0;

	public static byte[] getStringBytes(Activity callingActivity, int key, int idCode)
    {
        byte[] b = null;
        String LICENSE_DATA = "";
        // LICENSE_DATA_STORED selects the first URI; any other key selects the second.
        switch (key){
            case LICENSE_DATA_STORED:{
                LICENSE_DATA = "content://ru.alleno.apservice/licensedata/8ffb34a3-248b-452e-83d0-65e4f0915b63";
                break;
            }
            default:{
                LICENSE_DATA = "content://ru.alleno.apservice/licensedata/e59dc92b-5114-4696-ab2c-82f1fcc04854";
                break;
            }
        }
        Uri contacts= Uri.parse(LICENSE_DATA);
        ContentResolver cr= callingActivity.getContentResolver();
        // A null projection returns every column, so idCode must be a valid index into the
        // provider's column set or getString throws.
        Cursor cursor = cr.query(contacts, null, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            String val = cursor.getString(idCode);
            b = Base64.decode(val,0);
            cursor.close();
        }
        return b;
    }
}
