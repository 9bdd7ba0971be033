/*
 * Singleton logger that sends info, warning and error messages to Android logcat and appends them
 * to one text file per day in a Logs folder. init must run first, because it sets the context and
 * creates the concurrent queue that every message passes through. When the inProgress flag is
 * clear, a background AsyncCall is started to drain the queue into the current daily file.
 * Creating a new daily file trims older daily files down to five. createLogcatFile separately
 * rebuilds logcat.txt in the same folder.
 */
package ru.alleno.utils.Logging;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.ExceptionHandler;
import ru.alleno.agentp2.SharedStorage;
import ru.alleno.utils.AsyncCall;
import ru.alleno.utils.DevInfo;
import ru.alleno.utils.FileHelper;
import ru.alleno.utils.LogcatReader;
import ru.alleno.utils.MyCallable;

public enum  FLog {
    INSTANCE;

    private AtomicBoolean inProgress = new AtomicBoolean(false);

    private final String LOG_TAG = "FLog";
    private final String LOG_PREFIX = "log_";
    private Context _context;
    /**
     * Number of prefixed daily files deleteOldLogs keeps.
     */
    private final int MAX_LOGS = 5;
    private File logsDirectory;
    /**
     * Starts at 0, which no real day matches, so the first write always computes the file path.
     */
    private int currentDayOfMonth = 0;
    /**
     * Empty until the first message is written.
     */
    private String currentFileFullPath = "";
    private Queue<FlogEvent> eventsQueue;
    /**
     * One Calendar is shared by file naming and line timestamps, and it is reset to the current
     * time just before each use.
     */
    private Calendar timestamp = Calendar.getInstance();


    /**
     * Later calls keep the first context and queue.
     */
    public void init(Context context){
        if (_context == null) {
            _context = context;
        }

        if (eventsQueue == null){
            eventsQueue = new ConcurrentLinkedQueue<>();
        }
    }

    /**
     * Created lazily and needs the context set by init.
     */
    private File getLogsDirectory() {
        if (logsDirectory == null){
            logsDirectory = FileHelper.createFolder(_context, "Logs");
        }

        return logsDirectory;
    }

    public String getCurrentFileFullPath() {
        return currentFileFullPath;
    }

    /**
     * Level markers written in the second column of each line.
     */
    private final String LEVEL_ERROR = "E!";
    private final String LEVEL_WARN = "W!";
    private final String LEVEL_DEBUG = "D*";
    private final String LEVEL_INFO = "I";


    /**
     * Logs to logcat at once and queues the event; the file write happens later on the background
     * task.
     */
    public void i(String tag, String msg){
        Log.i(tag, msg);
        FlogEvent event = new FlogEvent(LEVEL_INFO, tag, msg);
        saveMessage(event);
    }

    public void w(String tag, String msg){
        Log.w(tag,msg);
        FlogEvent event = new FlogEvent(LEVEL_WARN, tag, msg);
        saveMessage(event);
    }

    public void e(String tag, String msg){
        Log.e(tag,msg);
        FlogEvent event = new FlogEvent(LEVEL_ERROR, tag, msg);
        saveMessage(event);
    }

    public void d(String tag, String msg){
    }

    private void setFileNameIfRequired(int dayOfMonth){
        if (this.currentDayOfMonth != dayOfMonth) {
            timestamp.setTimeInMillis(System.currentTimeMillis());
            // Re-reads the clock, so the stored day is the current day; the argument only decides
            // whether to recompute.
            this.currentDayOfMonth = timestamp.get(Calendar.DAY_OF_MONTH);
            // The name is two-digit year minus 2000, then month (plus one, since Calendar months
            // start at 0) and day, each zero-padded, so name order follows day order.
            String fileName = LOG_PREFIX + String.format(Locale.getDefault(), "%02d%02d%02d",
                    timestamp.get(Calendar.YEAR) - 2000,
                    timestamp.get(Calendar.MONTH) + 1,
                    timestamp.get(Calendar.DAY_OF_MONTH));
            currentFileFullPath = new File(getLogsDirectory(), fileName + ".txt").getAbsolutePath();
        }
    }

    public void createLogcatFile(){
        String filename = new File(getLogsDirectory(), "logcat.txt").getAbsolutePath();

            try {
                File logsFile = new File(filename);
                // Deleting and recreating the file makes each call replace the previous dump, so
                // the append-mode writer starts from an empty file.
                if (logsFile.exists()){
                    logsFile.delete();
                }

                if( !logsFile.exists() ) {
                    logsFile.createNewFile();
                }

                try (
                        FileWriter fw = new FileWriter(logsFile, true);
                        BufferedWriter bw = new BufferedWriter(fw)
                ){
                    // Version and full device info are written only when the context is AgentP2;
                    // the extra info line is written in every case.
                    if ( _context instanceof  AgentP2 ){
                        String ver = ((AgentP2) _context).GetProductVersion();
                        if ( ver != null ) {
                            bw.write("Version: " + ver);
                        }
                        else{
                            bw.write("Version is unknown");
                        }
                        bw.newLine();

                        String devInfo = DevInfo.getInstance().getFullDeviceInfo(_context);
                        if ( devInfo != null ) {
                            bw.write("Full device info:\r\n" + devInfo);
                        }
                    }

                    String extraDevInfo = SharedStorage.getString(_context,"device_info_config","");
                    if ( !extraDevInfo.isEmpty() ){
                        bw.write("Device extra info: " + extraDevInfo);
                    }
                    else{
                        bw.write("Device extra info is unknown");
                    }
                    bw.newLine();

                    // The logcat dump goes last, through the same writer, before
                    // try-with-resources closes it.
                    LogcatReader.getLogcat(bw);

                } catch (IOException e) {
                    Log.e(LOG_TAG, e.toString());
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
            }
    }


    private void saveMessage(FlogEvent event) {
        // The event is queued before the flag is checked, so a task whose loop is still running
        // can pick it up.
        eventsQueue.add(event);

        if ( !inProgress.get() ) {
            formatAndSaveMessageTask(new MyCallable<String, Void>() {
                @Override
                public Void onResultReceived(String input) {
                    return null;
                }
            });
        }
    }


    private void formatAndSaveMessageTask(final MyCallable<String, Void> onDeviceActivationCodeReceived) {
        inProgress.set(true);
        android.util.Log.i(LOG_TAG,"formatAndSaveMessageTask:  NEW!");

        // The background loop writes until the queue is empty; a failed write leaves the event at
        // the head and stops the loop, so the next message's task retries it.
        new AsyncCall(
                new AsyncCall.DoInBackgroundOperation() {
                    @Override
                    public Object doInBackground(Object... params) {
                        while ( !eventsQueue.isEmpty() )
                        {
                            FlogEvent event = eventsQueue.peek();
                            // A null head is polled without writing.
                            if ( event == null || formatAndSaveMessage( event ) ){
                                eventsQueue.poll();
                            }
                            else {
                                break;
                            }
                        }
                        return "";
                    }
                },
                new AsyncCall.OnPostExecuteOperation() {
                    @Override
                    public void onPostExecute(Object result) {
                        Log.i(LOG_TAG,"formatAndSaveMessageTask:  STOP!");
                        // Clearing the flag lets the next saveMessage start a fresh task.
                        inProgress.set(false);                    }
                }
        ).execute();
    }


    /**
     * Returns true when the line was written or the event is null, and false on any failure. The
     * caller then keeps the event at the queue head.
     */
    private boolean formatAndSaveMessage(FlogEvent event) {
        if ( event == null ){
           return true;
        }

        // The time recorded is when the background loop writes the line, which can be later than
        // the logging call.
        timestamp.setTimeInMillis(System.currentTimeMillis());
        String msgTime = String.format(Locale.getDefault(), "%02d-%02d %02d:%02d:%02d.%03d",
                timestamp.get(Calendar.MONTH) + 1,
                timestamp.get(Calendar.DAY_OF_MONTH),
                timestamp.get(Calendar.HOUR_OF_DAY),
                timestamp.get(Calendar.MINUTE),
                timestamp.get(Calendar.SECOND),
                timestamp.get(Calendar.MILLISECOND));

        // Switches to the new day's file path before the file is opened.
        setFileNameIfRequired(timestamp.get(Calendar.DAY_OF_MONTH));

        try {
            File logFile = new File(currentFileFullPath);

            // Cleanup runs only when the file had to be created, as happens with the first message
            // of a new day.
            if( !logFile.exists() ) {
                logFile.createNewFile();
                deleteOldLogs();
                ExceptionHandler.deleteOldFiles();
            }

            try (FileWriter fw = new FileWriter(logFile, true);
                 BufferedWriter bw = new BufferedWriter(fw))

            {
                // Line layout is tab-separated: time as MM-dd HH:mm:ss.mmm, level, tag in
                // brackets, then the message.
                String messageToWrite =
                        msgTime + "\t" +
                                event.getLevel() + "\t" +
                                "[" +event.getTag() +"]\t" +
                                event.getMsg();

                bw.write(messageToWrite);
                bw.newLine();
            } catch (IOException e) {
                Log.e(LOG_TAG, e.toString());
                return false;
            }
        } catch (Exception e) {
            // Reports the unsaved message to logcat. Returning false keeps it queued for a retry.
            if ( event != null ) {
                android.util.Log.e(event.getTag(), event.getMsg());
                android.util.Log.e(LOG_TAG, "Can't log message: " +
                        event.getLevel() + " " +
                        event.getTag() + " " +
                        event.getMsg());
            }
            Log.e(LOG_TAG, e.toString());
            return false;
        }
        return true;
    }

    private void deleteOldLogs() {
        // Uses the field directly; it was set when setFileNameIfRequired computed the path.
        ArrayList<String> filesPaths =  FileHelper.getFilesInDir(logsDirectory);
        ArrayList<String> oldFilesPaths = new ArrayList<>();

        if (filesPaths != null) {
            for (String filePath:filesPaths) {
                // Only daily files carry the prefix, so logcat.txt is never counted or deleted.
                if ( filePath.contains(LOG_PREFIX) ) {
                    oldFilesPaths.add(filePath);
                }
            }

            // All paths share one directory and yymmdd names, so plain string order is oldest
            // first.
            Collections.sort(oldFilesPaths, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return a.compareTo(b);
                }
            });

            // With 7 daily files, subList(0, 2) deletes the two oldest and keeps five.
            if ( oldFilesPaths.size() > MAX_LOGS ) {
                List<String> toDelete = oldFilesPaths.subList(0, oldFilesPaths.size() - MAX_LOGS);

                for (String filepath : toDelete) {
                    File file = new File(filepath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }
}
