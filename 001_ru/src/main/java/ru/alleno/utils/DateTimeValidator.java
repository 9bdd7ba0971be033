/*
 * Detects manual changes to the device's wall clock by watching the gap between calendar time and
 * time since boot, logs each jump to a database, and can append that log to a text file. init must
 * run first: it reads the on/off flag once and creates two database workers, one for the last
 * saved gap and boot time and one for the log of jumps. validateTime runs the check while the flag
 * is on. createTimeChangeEventLogFile writes the log under the app's exchange folder.
 */
package ru.alleno.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import ru.alleno.agentp2.SharedStorage;
import ru.alleno.utils.Database.LastDeltaObject;
import ru.alleno.utils.Database.LogObject;
import ru.alleno.utils.Database.TimeChangeLastDeltaDatabaseWorker;
import ru.alleno.utils.Database.TimeChangeLogDatabaseWorker;
import ru.alleno.utils.Database.abstractions.EventObject;
import ru.alleno.utils.Database.abstractions.SystemEventDatabaseWorker;

public enum DateTimeValidator implements IConstantDependent {
    INSTANCE;

    private static final String TAG = "DateTimeValidator";

    private Context context;
    private SystemEventDatabaseWorker lastDeltaDatabaseWorker;
    private SystemEventDatabaseWorker logDatabaseWorker;

    private final String LOG_FILE_NAME = "timechanges.txt";

    private boolean isActive = false;

    public void init(Context ctx) {
        // The flag is read from shared storage only on the first call, while all three fields are
        // still null; later calls keep the current flag and the objects already made.
        if (context == null && lastDeltaDatabaseWorker == null && logDatabaseWorker == null)
            applyActivateFlag(SharedStorage.getString(ctx, "resanta_flag", "0"));

        if (context == null)
            context = ctx;
        if (lastDeltaDatabaseWorker == null)
            lastDeltaDatabaseWorker = new TimeChangeLastDeltaDatabaseWorker(ctx);
        if (logDatabaseWorker == null)
            logDatabaseWorker = new TimeChangeLogDatabaseWorker(ctx);
    }

    @Override
    public void applyActivateFlag(String flag) {
        // Only the exact string "1" turns checking on; any other value, including the default "0",
        // turns it off.
        isActive = flag.equals("1");
    }

    /**
     * Returns true when inactive or when the check completes; false only if an exception escapes
     * detectTimeChanges.
     */
    public boolean validateTime(String serverTime, String serverTimezone) {
        try {
            if (isActive)
                detectTimeChanges();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private void detectTimeChanges() {
        Calendar cal = Calendar.getInstance();
        long currentTimeInMillis = cal.getTimeInMillis();
        long elapsedTimeInMillis = SystemClock.elapsedRealtime();
        // Wall time minus time since boot stays constant while the clock runs normally, and
        // setting the clock shifts it by the amount changed: e.g. 1,000,000 becomes 1,060,000
        // after the clock moves forward one minute.
        long currentDelta = currentTimeInMillis - elapsedTimeInMillis;

        // -100 is the placeholder getSavedTimeParams returns when no baseline exists; moves under
        // 5 seconds count as drift, not a change.
        final long DEFAULT_VALUE = -100L;
        final long DELTA_THRESHOLD = 5000L;

        Map<String, Object> data = getSavedTimeParams();
        // Any failure reading or unboxing the saved values ends the check with no log entry and no
        // new baseline.
        try {
            long savedElapsedTimeInMillis = (long)data.get("elapsed");
            long savedDelta = (long)data.get("delta");
        
            if (savedElapsedTimeInMillis == DEFAULT_VALUE) {
                saveNewTimeParams(currentDelta, elapsedTimeInMillis);
            } else if (elapsedTimeInMillis >= savedElapsedTimeInMillis) {
                // The boot clock has not gone back, so this is the same boot session; a move of
                // 5000 ms or more either way is logged and becomes the new baseline, e.g.
                // 1,060,000 - 1,000,000 = 60,000. Smaller moves keep the old baseline, so slow
                // drift adds up until it crosses the threshold.
                long deltaDiff = currentDelta - savedDelta;
                if (Math.abs(deltaDiff) >= DELTA_THRESHOLD) {
                    saveTimeChangeEvent(deltaDiff, currentTimeInMillis);
                    saveNewTimeParams(currentDelta, elapsedTimeInMillis);
                }
            } else {
                // The device was rebooted
                Log.i(TAG, "There was a reboot");
                // Time since boot restarts at zero after a reboot, so the old gap cannot be
                // compared; the baseline is replaced without logging.
                saveNewTimeParams(currentDelta, elapsedTimeInMillis);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each record gets a random id, the current time formatted in the current time zone, and the
     * jump in whole seconds truncated toward zero: 60,000 ms gives 60, -7,500 ms gives -7.
     */
    private void saveTimeChangeEvent(Long delta, Long currentTime) {
        String timezone = DateTimeUtils.GetCurrentTimeZone();
        String curTime = DateTimeUtils.CurrentTimeInTimezone(timezone, "%04d-%02d-%02d %02d-%02d-%02d");
        logDatabaseWorker.write(new LogObject(
            UUID.randomUUID().toString(),
            curTime,
            timezone,
            delta / 1000
        ));
    }

    public void saveNewTimeParams(long delta, long elapsedTime) {
        if (isActive)
            lastDeltaDatabaseWorker.write(new LastDeltaObject(delta, elapsedTime));
    }

    /**
     * Returns the first row's map from the baseline table, or one with both "elapsed" and "delta"
     * set to -100 when the table is empty.
     */
    private Map<String, Object> getSavedTimeParams() {
        final long NULL_VALUE = -100L;
        Map<String, Object> data = new HashMap<String, Object>() {{
            put("elapsed", NULL_VALUE);
            put("delta", NULL_VALUE);
        }};
        List<EventObject> deltas = lastDeltaDatabaseWorker.read();
        if (!deltas.isEmpty())
            data = deltas.get(0).getObjectMap();
        return data;
    }

    private List<LogObject> getLog() {
        List<LogObject> res = new ArrayList<>();
        List<EventObject> log = logDatabaseWorker.read();
        for (EventObject o : log)
            res.add((LogObject) o);
        return res;
    }

    /**
     * Returns false when inactive, when the log has no records, or when writing fails.
     */
    public boolean createTimeChangeEventLogFile() {
        if (isActive) {
            List<LogObject> timeChangesLog = getLog();
            if (!timeChangesLog.isEmpty()) {
                // The exchange folder of the app's data directory, where the exchange files lie.
                File timeChangeLogFile = new File(String.format(Locale.US, "%s/exchange/%s", context.getApplicationInfo().dataDir, LOG_FILE_NAME));
                return writeTimeChangeEventsToFile(timeChangeLogFile, timeChangesLog);
            }
        }
        return false;
    }

    private boolean writeTimeChangeEventsToFile(File logFile, List<LogObject> logObjects) {
        FileWriter fileWriter = null;
        try
        {
            // createNewFile throws IOException when the exchange folder itself is missing, which
            // the catch below turns into false.
            if (!logFile.exists() && !logFile.createNewFile()) {
                Log.e(TAG, "An error occurred while creating time changes file");
                return false;
            } else {
                // Append mode keeps earlier contents, so each call adds the whole current log
                // after what is already there.
                fileWriter = new FileWriter(logFile, true);
                for (LogObject logObj : logObjects) {
                    if (logObj != null) {
                        // One line per record: id, date-time, time zone and seconds, separated by
                        // tabs and ended with CRLF; null entries are skipped.
                        fileWriter.append(logObj.getId())
                            .append("\t")
                            .append(logObj.getDateTime())
                            .append("\t")
                            .append(logObj.getTimezone())
                            .append("\t")
                            .append(String.valueOf(logObj.getDelta()))
                            .append("\r\n");
                    }
                }
                return true;
            }
        } catch (FileNotFoundException ex) {
            Log.e(TAG, String.format(Locale.US, "An [%s] error occured while writing time changes log to file", ex.getMessage()));
            return false;
        } catch (IOException ex) {
            Log.e(TAG, String.format(Locale.US, "An [%s] error occured while writing time changes log to file", ex.getMessage()));
            return false;
        } finally {
            // Flush and close run after the result is chosen, so a failure here is only logged and
            // does not change it.
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException ex) {
                    Log.e(TAG, String.format(Locale.US, "An [%s] error occured while closing file writer", ex.getMessage()));
                }
            }
        }
    }
}
