/*
 * A singleton that records reboot actions in a database and exports them to a tab-separated text
 * file. Both saving and exporting do nothing unless the active flag is "1". init must run first,
 * since both use the context and database worker it sets. The stored flag is read only on the
 * first init, and later calls to applyActivateFlag can switch logging on or off.
 */
package ru.alleno.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ru.alleno.agentp2.SharedStorage;
import ru.alleno.utils.Database.RebootLogDatabaseWorker;
import ru.alleno.utils.Database.RebootLogObject;
import ru.alleno.utils.Database.abstractions.EventObject;
import ru.alleno.utils.Database.abstractions.RebootLogAction;

public enum RebootLogUtlis implements IConstantDependent {
    INSTANCE;

    private static final String TAG = "ShutdownLogUtils";

    private final String LOG_FILE_NAME = "reboot_log.txt";


    private Context context;
    private RebootLogDatabaseWorker rebootLogDatabaseWorker;

    private boolean isActive = false;

    public void init(Context context) {
        // Only the first init, while both fields are null, reads the stored flag. Later calls keep
        // the existing context and worker, so the first context given is the one used.
        if (this.context == null && rebootLogDatabaseWorker == null) {
            applyActivateFlag(SharedStorage.getString(context, "resanta_flag", "0"));
        }

        if (this.context == null) {
            this.context = context;
        }
        if (rebootLogDatabaseWorker == null) {
            rebootLogDatabaseWorker = new RebootLogDatabaseWorker(context);
        }
    }

    @Override
    public void applyActivateFlag(String flag) {
        // Any value other than "1", including the default "0", turns logging off.
        isActive = flag.equals("1");
    }

    public void saveRebootEvent(RebootLogAction action) {
        if (isActive) {
            String timezone = DateTimeUtils.GetCurrentTimeZone();
            // The time has a four-digit year, then month, day, hours, minutes and seconds, all two
            // digits and separated by hyphens, in the current time zone.
            String curTime = DateTimeUtils.CurrentTimeInTimezone(timezone, "%04d-%02d-%02d %02d-%02d-%02d");
            rebootLogDatabaseWorker.write(new RebootLogObject(UUID.randomUUID().toString(), curTime, timezone, action.getName()));
        }
    }

    public boolean createRebootEventLogFile() {
        if (isActive) {
            List<RebootLogObject> log = getLog();
            // An empty log produces no file and returns false, the same result as when logging is
            // inactive.
            if (!log.isEmpty()) {
                // The exchange folder of the app's data directory, where the exchange files lie.
                File rebootLogFile = new File(String.format(Locale.US, "%s/exchange/%s", context.getApplicationInfo().dataDir, LOG_FILE_NAME));
                boolean fileWritten = writeRebootEventsToFile(rebootLogFile, log);
                return fileWritten;
            }
        }

        return false;
    }

    private List<RebootLogObject> getLog() {
        List<RebootLogObject> res = new ArrayList<>();
        List<EventObject> log = rebootLogDatabaseWorker.read();

        for (EventObject o : log) {
            // The cast relies on the worker returning only RebootLogObject entries. Any other type
            // would throw ClassCastException.
            res.add((RebootLogObject) o);
        }

        return res;
    }

    private boolean writeRebootEventsToFile(File file, List<RebootLogObject> logObjects) {
        FileWriter fileWriter = null;
        try {
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    Log.e(TAG, "An error occurred while creating reboot log file");
                    return false;
                }
            }

            // Opening with append set to false replaces the previous export each time.
            fileWriter = new FileWriter(file, false);

            for (RebootLogObject logObj : logObjects) {
                if (logObj != null) {
                    // Each line holds id, date-time, time zone and action separated by tabs and
                    // ends with CRLF. Null entries are skipped.
                    fileWriter.append(logObj.getId()).append("\t")
                            .append(logObj.getDateTime()).append("\t")
                            .append(logObj.getTimezone()).append("\t")
                            .append(logObj.getAction()).append("\r\n");
                }
            }
            // The finally block still flushes and closes the writer after this return. A failure
            // there is only logged, and true is still returned.
            return true;
        } catch (FileNotFoundException fnf) {
            Log.e(TAG, String.format(Locale.US, "An [%s] error occured while writing reboot log to file", fnf.getMessage()));
        } catch (IOException ioe) {
            Log.e(TAG, String.format(Locale.US, "An [%s] error occured while writing reboot log to file", ioe.getMessage()));
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    Log.e(TAG, String.format(Locale.US, "An [%s] error occured while closing file writer", e.getMessage()));
                }
            }
        }

        return false;
    }
}
