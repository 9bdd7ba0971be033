package ru.alleno.zipArchive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.R;

/**
 * Unpacks a zip file on a background thread, reports progress to native code through a handle,
 * then deletes the zip.
 */
public class ZipArchive {
    /**
     * Path to file zip for starting Unzipping
     */
    private String _pathZipDir = "";
    /**
     * Path to folder where needs unzip arhive
     */
    private String _pathDestantinationDir = "";

    /**
     * The listener of process's event of Unzipping of archive
     */
    private IUnzipListener _listenerUnzip = new IUnzipListener() {

        @Override
        public void onUnzipping(final int percent) {
            // Progress, error and end callbacks are forwarded to the native methods on the handler
            // thread, blocking the worker until each is delivered.
            sendEvent(new Runnable() {
                @Override
                public void run() {
                    ZipArchive.this.onUnzipping(getWrapperPtr(), percent);
                }
            });
        }

        @Override
        public void onError(final int code) {
            sendEvent(new Runnable() {
                @Override
                public void run() {
                    ZipArchive.this.onError(getWrapperPtr(), code);
                }
            });
        }

        @Override
        public void onEnd() {
            sendEvent(new Runnable() {
                @Override
                public void run() {
                    ZipArchive.this.onEnd(getWrapperPtr());
                }
            });
        }
    };
    /**
     * Buffer size for copying file data
     */
    private final int BUFFER_SIZE = 1024;
    /**
     * The hundred percent of the full Unzipping of file.
     * Uses for calculation of a current percentage of the file which unzipped in current moment.
     */
    private final int PERCENT_100 = 100;
    /**
     * Sixty seconds for counting time of unzip process.
     */
    private final int SECONDS_IN_MIN = 60;
    /**
     * If the time of unzipping greater than the TIME_SHOW_NOTIFICATION_MINUTES,
     * then we display notification about downloading images.
     */
    private final double TIME_SHOW_NOTIFICATION_MINUTES = 3;
    /**
     * The coefficient for converting milliseconds to seconds.
     */
    private final double KOEF_FROM_MILLISEC_TO_SEC = 0.001;
    /**
     * Context used for resources and notifications.
     */
    private Context _context;
    /**
     * The id of the notification about downloaded images.
     */
    public static final int NOTIFY_ID = 101;


    public ZipArchive(final Context context, final String pathZipDir) {
        _context = context;
        setPathZipDir(pathZipDir);
    }

    private Context getContext() {
        return _context;
    }

    private String getPathZipDir() {
        return _pathZipDir;
    }

    private void setPathZipDir(final String pathZipDir) {
        _pathZipDir = pathZipDir;
    }

    private String getPathDestantinationDir() {
        return _pathDestantinationDir;
    }

    private void setPathDestantinationDir(final String pathDestantinationDir) {
        _pathDestantinationDir = pathDestantinationDir;
    }

    private enum ErrorCodes {
        FileNotFound(0), UnzipError(1);

        private int code;

        ErrorCodes(final int errorCode) {
            code = errorCode;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Pointer to the native wrapper object.
     */
    private long _wrapperPtr = 0;

    /**
     * The handler of event's of native level.
     */
    private Handler _eventHandler = new Handler();

    /**
     *
     * @return true if current thread is handler thread, false otherwise
     */
    boolean isHandlerThread() {
        // True when called on the looper thread the handler was bound to when this object was
        // created.
        return Thread.currentThread() == _eventHandler.getLooper().getThread();
    }

    /**
     *
     * @param r
     *            event to run on the handler thread
     */
    private void sendEvent(final Runnable r) {
        // One permit at start, so the first acquire in the worker returns at once; after that each
        // acquire waits for a release by the previously posted event.
        final Semaphore semaphore = new Semaphore(1);
        if (isHandlerThread()) {
            // On the handler thread the event runs inline, since waiting here would block the
            // thread that has to run it.
            r.run();
        } else {
            _eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // After dispose the posted event neither runs nor releases the permit, so a
                    // later sendEvent from the worker waits on acquire with no release to end the
                    // wait.
                    if (!_disposeFlag) {
                        r.run();
                        semaphore.release();
                    }
                }
            });
            semaphore.acquireUninterruptibly();
        }
    }

    /**
     * Returns the pointer to the native wrapper.
     *
     * @return pointer to the native wrapper
     */

    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    /**
     * Set once the object is disposed; posted events are skipped afterwards.
     */
    private boolean _disposeFlag = false;

    /**
     * Unzipping of archve.
     * The method calls asynchronously.
     *
     * @param pathDestantinationDir
     *            path for unzipping files for user
     * @return
     *         True if we can unzip archive, otherwise false
     */
    public Boolean unzipArchive(final String pathDestantinationDir) {
        Boolean result = false;
        try {
            // The destination is created here, with only its last segment, before the worker
            // starts; false means it could not be made.
            if (checkExistDir(pathDestantinationDir)) {
                setPathDestantinationDir(pathDestantinationDir);
                final UnzipCallable unzipCallable = new UnzipCallable();
                final FutureTask<Boolean> unzipTask = new FutureTask<Boolean>(unzipCallable);
                // The extraction result is only kept in the task; callers learn the outcome
                // through the listener callbacks.
                new Thread(unzipTask).start();
                result = true;
            } else {
                result = false;
            }
        } catch (final Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Dispose the zip archive.
     */
    public void dispose() {
        _disposeFlag = true;
    }

    /**
     * Get count of files in archive.
     *
     * @return int
     *
     * @throws IOException
     */
    private int getFilesCountInZip() throws IOException {
        // Opens the archive a second time only to count entries, including directory entries.
        return new ZipFile(getPathZipDir()).size();
    }

    /**
     * Check for before unzipping if directory exists if not then method creates this.
     *
     * @param pathDirectory
     *            where need unzip file
     * @return true
     *         true if dir exists or was created, otherwise false
     */
    private boolean checkExistDir(final String pathDirectory) {
        final File dirFile = new File(pathDirectory);
        if (!dirFile.exists()) {
            // mkdir makes only the last path segment, so a missing parent directory gives false.
            return dirFile.mkdir();
        } else
            return true;
    }

    /**
     * Method contains logic unzipping file.
     *
     * @return true when the archive is fully extracted, false on error
     */
    private Boolean unzip() {
        int percent = 0;
        int previousPercent = -1;
        int count = 0;

        try {
            checkExistDir(getPathDestantinationDir());

            final int countFiles = getFilesCountInZip();
            // An empty archive is complete at once (the percent would never reach 100).
            if (countFiles == 0)
                percent = PERCENT_100;
            final File destantinationDir = new File(getPathDestantinationDir());
            final ZipFile zipFile = new ZipFile(getPathZipDir());
            final Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            // The first progress report is 0 percent, sent before any entry is written.
            SystemClock.sleep(50);
            final long beforeUnzip = SystemClock.elapsedRealtime();
            while (true) {

                // Progress is reported only when the integer percent changes, e.g. 250 entries
                // give 0, 1 after the third entry, up to 100.
                SystemClock.sleep(10);
                if (percent != previousPercent) {
                    _listenerUnzip.onUnzipping(percent);
                    previousPercent = percent;
                }

                if (zipEntries.hasMoreElements()) {
                    final ZipEntry zipEntry = zipEntries.nextElement();
                    if (zipEntry != null) {
                        if (zipEntry.isDirectory()) {
                            getEntryFile(destantinationDir, zipEntry).mkdirs();
                        } else {
                            writeFile(zipFile.getInputStream(zipEntry), destantinationDir, zipEntry);
                        }

                        count++;
                        // Integer percent: with 3 entries it goes 33, 66, 100. It reaches 100 only
                        // after the last entry, so the loop ends on the pass after that.
                        percent = (count * PERCENT_100) / countFiles;
                    }
                }

                // finish only after 100 percent has been reported
                if (previousPercent == PERCENT_100) {
                    zipFile.close();
                    final long afterUnzip = SystemClock.elapsedRealtime();
                    final long time = afterUnzip - beforeUnzip;
                    // Duration covers extraction plus the per-pass sleeps, in milliseconds.
                    showNotificationDownloadImages(time);
                    final File zipFileForDelete = new File(getPathZipDir());
                    // The source zip is removed only after a full extraction; the return value of
                    // delete is not checked.
                    zipFileForDelete.delete();
                    _listenerUnzip.onEnd();
                    return true;
                }
            }
        } catch (final FileNotFoundException e) {
            // A missing zip is reported as code 0 and is left as it is.
            Log.e("agentp2", "Unzip error code  [" + ErrorCodes.FileNotFound.getCode() + "] : " + e.getMessage());
            _listenerUnzip.onError(ErrorCodes.FileNotFound.getCode());
            e.printStackTrace();
            return false;
        } catch (final IOException e) {
            // Any other I/O failure, including an entry outside the target directory, deletes the
            // zip and reports code 1; files already written stay.
            final File zipFileForDelete = new File(getPathZipDir());
            zipFileForDelete.delete();
            Log.e("agentp2", "Unzip error code  [" + ErrorCodes.UnzipError.getCode() + "] : " + e.getMessage());
            _listenerUnzip.onError(ErrorCodes.UnzipError.getCode());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Write file into source directory.
     *
     * @param inputStream
     *            stream of the archive entry
     * @param destantinationDir
     *            destination directory
     * @param zipEntry
     *            archive entry to write
     * @throws IOException
     *             throwned error of File or data
     */
    private void writeFile(final InputStream inputStream, final File destantinationDir, final ZipEntry zipEntry)
            throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        final File myFile = getEntryFile(destantinationDir, zipEntry);
        final File parentDir = myFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        final FileOutputStream outputStream = new FileOutputStream(myFile);
        final BufferedOutputStream bufOutputStream = new BufferedOutputStream(outputStream);
        // A read of 0 or -1 ends the copy.
        int length = inputStream.read(buffer);
        while (length > 0) {
            bufOutputStream.write(buffer, 0, length);
            length = inputStream.read(buffer);
        }

        // The input stream is closed here, one per entry.
        bufOutputStream.flush();
        outputStream.flush();
        bufOutputStream.close();
        outputStream.close();
        inputStream.close();
    }

    /**
     * Resolves the file of an archive entry inside the destination directory.
     *
     * @param destantinationDir
     *            destination directory
     * @param zipEntry
     *            archive entry
     * @return file of the entry within the destination directory
     * @throws IOException
     *             if the entry resolves outside of the destination directory
     */
    private File getEntryFile(final File destantinationDir, final ZipEntry zipEntry) throws IOException {
        // Canonical paths resolve ".." and links, so names like "../x" are caught before any file
        // is written.
        final File entryFile = new File(destantinationDir, zipEntry.getName());
        final String destPath = destantinationDir.getCanonicalPath();
        final String entryPath = entryFile.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/out2" from matching "/data/out".
        final String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
        if (!entryPath.equals(destPath) && !entryPath.startsWith(destPrefix)) {
            throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
        }
        return entryFile;
    }

    public native void onEnd(long pCallback);

    public native void onError(long pCallback, int code);

    public native void onUnzipping(long pCallback, int percent);

    private class UnzipCallable implements Callable<Boolean> {

        @Override
        public Boolean call() {
            return unzip();
        }
    }

    /**
     * Shows notification if time unzipping greater than 3 minutes.
     *
     * @param timeUnzipping
     *            time in milliseconds of unzipping archive
     */
    private void showNotificationDownloadImages(final long timeUnzipping) {
        // Milliseconds to minutes: 240000 ms gives 240 s, then 4 minutes, which is over 3 and
        // shows the notification.
        final double timeUnzippingMinutes = (timeUnzipping * KOEF_FROM_MILLISEC_TO_SEC)
                / SECONDS_IN_MIN;
        if (timeUnzippingMinutes > TIME_SHOW_NOTIFICATION_MINUTES) {
            final Notification notification = getNotification().build();
            final NotificationManager notificationManager = (NotificationManager) _context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFY_ID, notification);
        }
    }

    private NotificationCompat.Builder getNotification() {
        final Intent notificationIntent = new Intent(_context, ZipArchive.class);
        // Request code 0 and flags 0 mean every call reuses the same pending intent.
        final PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, notificationIntent, 0);
        return new NotificationCompat.Builder(_context)
                .setContentIntent(contentIntent)
                .setContentTitle(DictHelper.GetStringByResId(_context,R.string.download_images))
                .setContentText(DictHelper.GetStringByResId(_context,R.string.download_images_complete))
                .setTicker(DictHelper.GetStringByResId(_context,R.string.download_images))
                .setLargeIcon(
                        BitmapFactory.decodeResource(_context.getResources(),
                                R.drawable.images_downloaded))
                .setColor(_context.getResources().getColor(ru.alleno.apwnd.R.color.notification_color))
                .setSmallIcon(R.drawable.icon_white_small).setOngoing(true)
                .setAutoCancel(true);
    }
}
