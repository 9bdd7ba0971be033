/*
 * Creates an empty MediaStore entry for one printed page and returns its URI for a caller to write
 * into, or null if the insert fails. The file name comes from the current time and the page
 * number. The folder comes from the current date under AlleNoPrint, inside Documents or Pictures
 * on Android Q and later, and under the public Pictures directory on older versions.
 */
package ru.alleno.apprint.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class FileMediaGallery {

    public static Uri addFileToGallery(Context _context, Calendar thisCalendar, int pageNumber, String type) throws IOException {
        String mimeType;

        // txt maps to text/plain, jpg and jpeg to image/jpeg, and any other type to image/<type>,
        // for example png to image/png.
        if (type.equals("txt")) {
            mimeType = "text/plain";
        } else {
            mimeType = "image/" + type;
        }

        if (type.equals("jpg") || type.equals("jpeg")) {
            mimeType = "image/jpeg";
        }

        // The caller's Calendar is set to the current time here and read below, so the caller also
        // sees the change.
        thisCalendar.setTimeInMillis(System.currentTimeMillis());


        // For example, 14:05:09 and page 3 as png give 14_05_09_printPage_3.png.
        final String fileName = String.format(Locale.US,"%02d_%02d_%02d_printPage_%d.%s", thisCalendar.get(Calendar.HOUR_OF_DAY),
                thisCalendar.get(Calendar.MINUTE),
                thisCalendar.get(Calendar.SECOND),
                pageNumber,
                type);

        // Calendar months start at 0, hence the +1; the third month comes out as 03.
        final String dateTimePath = String.format(Locale.US, "%04d-%02d-%02d", thisCalendar.get(Calendar.YEAR),
                thisCalendar.get(Calendar.MONTH) + 1, thisCalendar.get(Calendar.DAY_OF_MONTH));

        ContentResolver resolver = _context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // DATE_ADDED is in seconds, while DATE_TAKEN below is in milliseconds.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        // From Q on, the folder is given as a relative path; older versions take the absolute file
        // path in the DATA column, and there text files also go under Pictures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.AudioColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, (type.equals("txt") ? "Documents" : "Pictures") + "/AlleNoPrint" + "/" + dateTimePath);
        } else {
            values.put(MediaStore.MediaColumns.DATA,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/AlleNoPrint" + "/" + dateTimePath + "/" + fileName);
        }

        // Images go into the Images collection and text into the Files collection. insert can return null.
        Uri collection = type.equals("txt") ? MediaStore.Files.getContentUri("external") : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return resolver.insert(collection, values);
    }
}
