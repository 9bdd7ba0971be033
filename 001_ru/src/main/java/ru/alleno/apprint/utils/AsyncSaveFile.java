/*
 * Compresses a bitmap to JPEG at quality 70 on a background thread and writes the bytes to the
 * file named by the given directory and file name. Errors are logged under one tag instead of
 * thrown, so callers get no signal of failure.
 */
package ru.alleno.apprint.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncSaveFile extends AsyncTask<Void, Void, Void> {

    private Bitmap bitmap;
    private FileOutputStream stream;
    private File file;
    private String fileName;
    private String path;

    /**
     * Only stores references; nothing happens until execute() runs doInBackground.
     */
    public AsyncSaveFile(Bitmap bitmap, String path, String fileName) {
        this.bitmap = bitmap;
        this.fileName = fileName;
        this.path = path;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // A failed compress is only logged, and whatever bytes b holds are still written.
        boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, b);
        FileOutputStream stream = null;
        if(!ok)
            Log.e("agentp2_print","cannot compress image");
        try {
            file =new File(path, fileName);
            stream = new FileOutputStream( file);
            stream.write(b.toByteArray());
        } catch (Exception e) {
            Log.e("agentp2_print",e.getMessage());
        } finally {
            try {
                // Stream stays null when opening the file fails, for example if the directory is
                // missing, so there is nothing to close.
                if (stream != null) {
                    Log.e("agentp2_print","stream != null");
                    stream.flush();
                    stream.close();
                }else
                {
                    Log.e("agentp2_print","stream == null");
                }
            } catch (IOException e) {
                Log.e("agentp2_print",e.getMessage());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after the write; recycling frees the pixels, so the caller must
        // not use the bitmap afterwards.
        bitmap.recycle();
        super.onPostExecute(aVoid);
    }
}
