/*
 * Writes a string into a content URI on a background thread, turning it into bytes with
 * ApPrint.getStringBytes and the given encoding name. Failures are logged, not passed back, and
 * onPostExecute drops the text and descriptor references once the write is over.
 */
package ru.alleno.apprint.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.alleno.apprint.ApPrint;

public class AsyncSaveTextFile extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "agentp2_print";
    private Context _context;

    private Uri uri;
    private String data;
    private String encodingType;

    private FileDescriptor fileDescriptor;

    public AsyncSaveTextFile(Context context, String data, Uri uri, String encodingType) throws FileNotFoundException {
        _context = context;
        this.uri = uri;
        this.data = data;
        this.encodingType = encodingType;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FileOutputStream fileOut = null;
        try {
            // The URI is opened for writing through the ContentResolver; a missing provider or
            // file lands in the catch below and is only logged.
            ParcelFileDescriptor pfd = _context.getContentResolver().
                    openFileDescriptor(uri, "w");
            fileDescriptor = pfd.getFileDescriptor();
            fileOut = new FileOutputStream(fileDescriptor);

            fileOut.write(ApPrint.getStringBytes(data, encodingType));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Closing in finally releases the stream even when encoding or writing failed.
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
        data = null;
        fileDescriptor = null;

        super.onPostExecute(aVoid);
    }
}
