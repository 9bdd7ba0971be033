/*
 * Writes a bitmap as a JPEG into a content URI off the main thread. The constructor keeps a
 * version shrunk to two thirds, doInBackground opens the URI for writing and compresses at quality
 * 100, and onPostExecute recycles the scaled bitmap back on the main thread.
 */
package ru.alleno.apprint.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncSaveImageFile extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "agentp2_print";
    private Context _context;

    private Uri uri;
    private Bitmap bitmap;

    private FileDescriptor fileDescriptor;

    public AsyncSaveImageFile(Context context, Bitmap bitmap, Uri uri) throws FileNotFoundException {
        _context = context;
        this.uri = uri;

        // Integer arithmetic: a 900x600 bitmap becomes 600x400, and a 100-pixel side becomes 66.
        // The scaled bitmap is the one that gets written and later recycled.
        this.bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2 / 3, bitmap.getHeight() * 2 / 3, false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        FileOutputStream fileOut = null;
        try {
            // The URI is opened in "w" mode through the ContentResolver; any failure here, a null
            // descriptor included, is only logged.
            ParcelFileDescriptor pfd = _context.getContentResolver().
                    openFileDescriptor(uri, "w");
            fileDescriptor = pfd.getFileDescriptor();
            fileOut = new FileOutputStream(fileDescriptor);

            boolean bcompress = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);

            if (!bcompress) {
                Log.e(TAG, "bitmap.compress error!");
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // The stream is flushed and closed in finally, so it is released even when compress
            // fails.
            if (fileOut != null) {
                try {
                    fileOut.flush();
                    fileOut.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        bitmap.recycle();
        fileDescriptor = null;

        super.onPostExecute(aVoid);
    }
}
