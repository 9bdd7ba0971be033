/*
 * Installs a process-wide handler for uncaught exceptions that writes each crash's stack trace to
 * a timestamped text file in a "Crashes" folder, then passes the crash on to the handler that was
 * installed before it, or kills the process if there was none. setupCrashHandler should run first,
 * so that init points the shared crashDir at the app's external files directory; if it has not
 * run, getCrashLogsDir falls back to a "Crashes" folder at the external storage root. The same
 * folder is pruned by deleteOldFiles, which removes files older than fifteen days, and listed by
 * addFilesToList.
 */
package ru.alleno.agentp2;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import ru.alleno.utils.FileHelper;
import ru.alleno.utils.Logging.FLog;

public class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    /**
     * Kept so the crash can be forwarded to the handler that existed before this one.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * An empty value means init has not run yet, so getCrashLogsDir chooses the fallback
     * directory.
     */
    private static String crashDir = "";
    private static boolean is64BitMode = false;

    public static void setupCrashHandler(Context context) {
        init(context);
        is64BitMode = AgentP2.isAppRunningIn64BitMode(context);

        // Read before the new handler is set; reading it afterwards would return this class's own
        // handler, and forwarding to it would recurse.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
         // Устанавливаем глобальный обработчик исключений
         Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(@NonNull Thread thread, @NonNull Throwable exception) {
                    try {
                        writeCrashToFile(exception);
                    } catch (Exception e) {
                        Log.e(TAG, "Ошибка при записи лога", e);
                    } finally {
                        // Puts the previous handler back before forwarding, so a second failure
                        // during forwarding does not come back into this handler.
                        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
                        // Передаём управления системному обработчику крашей
                        if (defaultHandler != null) {
                            defaultHandler.uncaughtException(thread, exception);
                        } else {
                            // When no previous handler exists, the process is ended directly with
                            // exit code 10.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(10);
                        }
                    }
                }
         });
     }

    private static void init(Context context) {
        // requireNonNull throws if getExternalFilesDir returns null, which happens when shared
        // storage is unavailable, so setupCrashHandler fails before any handler is installed.
        String pathDir = FileHelper.tryAddSlash(Objects.requireNonNull(context.getExternalFilesDir(null)).getAbsolutePath()) + "Crashes";
        File dir = new File(pathDir);
        if (!dir.exists()) {
            // The result of mkdirs is ignored; if the folder cannot be made, opening the crash
            // file fails later and that failure is caught.
            dir.mkdirs();
        }
        crashDir = pathDir;
    }

    private static File getCrashLogsDir() {
        if (crashDir.equals("")) {
            File dir = new File(Environment.getExternalStorageDirectory(), "Crashes");
            crashDir = dir.getAbsolutePath();
        }
        File dir = new File(crashDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static void writeCrashToFile(Throwable exception) throws Exception {
        Date dateNow = new Date();
        // The timestamp has one-second resolution, and FileOutputStream truncates existing files,
        // so a second crash within the same second overwrites the first file.
        String timestamp = new SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault()).format(dateNow);
        String fileName = "crash_" + timestamp + ".txt";

        File logFile = new File(getCrashLogsDir(), fileName);
        // try-with-resources closes the PrintWriter and then the stream, even when writing fails.
        try (FileOutputStream fos = new FileOutputStream(logFile);
             PrintWriter pw = new PrintWriter(fos))
        {
            // Заголовок
            pw.write("Crash time: " + dateNow.toString() + "\n");
            pw.write("App ver: " + " Bit mode: " + (is64BitMode ? "64bit" : "32bit") + "\n\n");
            // Основной стек-трейс
            Throwable currentException = exception;
            StringWriter sw = new StringWriter();
            PrintWriter pwTrace = new PrintWriter(sw);
            currentException.printStackTrace(pwTrace);
            pw.write(sw.toString());
            // Цепочка cause (если есть)
            Throwable cause = currentException.getCause();
            // Each cause in the chain is written after a "Caused by:" marker, with its own full
            // printStackTrace output, until getCause returns null.
            while (cause != null) {
                pw.write("\nCaused by: ");
                sw = new StringWriter();
                pwTrace = new PrintWriter(sw);
                cause.printStackTrace(pwTrace);
                pw.write(sw.toString());
                cause = cause.getCause();
            }

            pw.flush();
            FLog.INSTANCE.i(TAG, "Crash log saved to: " + logFile.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, "Error writing crash log to file", e);
            FLog.INSTANCE.e(TAG, "Error writing crash log to file");
        }
        // Logged even when writing failed, so this line does not prove that the file exists.
        FLog.INSTANCE.d(TAG, "===== Log crash saved: " + logFile.getAbsolutePath());
    }

    //Удаляет старые логи крашей
    public static void deleteOldFiles() {
        deleteOldFiles(getCrashLogsDir(), 15);
    }
    //заполняет ArrayList логами крашей
    public static void addFilesToList(ArrayList<String> list) {
        // Appends every entry in the folder, subdirectories included, to the caller's list without
        // clearing the list first.
        File dir = getCrashLogsDir();
        if (dir.exists()) {
            File[] listOfFiles = dir.listFiles();
            if (listOfFiles != null) {
                for (File file : listOfFiles) {
                    list.add(file.getAbsolutePath());
                }
            }
        }
    }

    private static void deleteOldFiles(File directory, int daysThreshold) {
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // Moves the calendar back by daysThreshold days from now; with 15, any file last changed
        // more than fifteen days before this call is removed.
        calendar.add(Calendar.DAY_OF_YEAR, -daysThreshold);
        long thresholdTime = calendar.getTimeInMillis();
        File[] files = directory.listFiles();
        if (files == null) return;

        for (File file : files) {
            // Only plain files are considered; subdirectories are never deleted.
            if (file.isFile()) {
                long lastModified = file.lastModified();
                // File.lastModified returns 0 when the time cannot be read, so such files also
                // count as old.
                if (lastModified < thresholdTime) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        FLog.INSTANCE.i(TAG, "Deleted file: " + file.getAbsolutePath());
                    } else {
                        FLog.INSTANCE.e(TAG,"Can't delete file: " + file.getAbsolutePath());
                    }
                }
            }
        }
    }
}
