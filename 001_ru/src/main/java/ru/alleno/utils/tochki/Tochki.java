/*
 * Talks to a separate app identified by a fixed package: it checks whether that app is installed,
 * sends it JSON events as explicit broadcasts, stores each sent event through the content
 * provider, launches the app and reports its state to native code. A process-wide singleton holds
 * a "state received" flag and a timeout timer. requestTochkiState resets the flag, then either
 * reports NOT_INSTALL at once or starts a countdown and sends a check-state event. Whichever value
 * reaches onStateReceived first, a reply or the timer's ERROR, is passed to native code; later
 * values are ignored until the next request.
 */
package ru.alleno.utils.tochki;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.google.gson.JsonObject;

import ru.alleno.licensing.data.Models.ConfigurationInfo;
import ru.alleno.utils.Logging.FLog;
import ru.alleno.utils.tochki.events.CheckStateTochkiEvent;
import ru.alleno.utils.tochki.events.TochkiEvent;

public class Tochki {

    public static final String STATUS_OK = "OK";
    public static final String STATUS_ERROR = "ERROR";
    public static final String STATUS_NOT_INSTALL = "NOT_INSTALL";

    private final String TAG = "<<tochki";

    /**
     * Package and receiver class that form the explicit component each broadcast is addressed to.
     */
    private final String packageName = "com.takwot.tochki";
    private final String componentName = "com.takwot.tochki.broadcastReceivers.OnEventFiredReceiver";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile Tochki _instance;
    /**
     * True once a state has been forwarded for the current request; only requestTochkiState clears
     * it.
     */
    private boolean isStateAlreadyReceived = false;
    private boolean isTochkiInstall = false;
    private CountDownTimer timer;

    private Tochki() {
    }

    /**
     * The lock is taken only while no instance exists; after that the volatile read alone returns
     * it.
     */
    public static Tochki getInstance() {
        if (_instance == null) {
            synchronized (Tochki.class) {
                if (_instance == null) {
                    _instance = new Tochki();
                }
            }
        }

        return _instance;
    }

    /* Native function for store tochki state */
    public native void OnAppStateReceived(String state);

    /**
     * Only the first call per request forwards; a later one, such as the timer finishing after a
     * real reply, is dropped.
     */
    public void onStateReceived(String tochkiState) {
        if (!isStateAlreadyReceived) {
            OnAppStateReceived(tochkiState);
            isStateAlreadyReceived = true;
        }
    }

    /* Checking Tochki state */
    public void requestTochkiState(Context context, int timeout) {
        // Cancels the previous countdown so a stale timer cannot report ERROR against this new
        // request.
        if (timer != null) {
            timer.cancel();
        }
        isStateAlreadyReceived = false;

        boolean isTochkiInstalled = checkTochkiInstall(context);

        if (isTochkiInstalled) {
            /* Timer for setting STATUS_ERROR */
            timer = new CountDownTimer(timeout, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    onStateReceived(STATUS_ERROR);
                    isStateAlreadyReceived = true;
                }
            };
            timer.start();

            /* Sending Broadcast with CheckState Event */
            CheckStateTochkiEvent event = new CheckStateTochkiEvent();
            // sendEvent both broadcasts the check-state event and stores it in the events table.
            sendEvent(context, event);
        } else {
            // A missing app is reported immediately, with no timer started.
            onStateReceived(STATUS_NOT_INSTALL);
        }
    }

    /* Function for checking Tochki application installing */
    private boolean checkTochkiInstall(Context context) {
        // The app counts as installed only if the package manager returns a launch intent for it,
        // so a package without a launcher activity counts as absent.
        Intent intentTochki = context.getPackageManager().getLaunchIntentForPackage("com.takwot.tochki");
        boolean isTochkiInstalled = (intentTochki != null);

        return isTochkiInstalled;
    }

    /* Sending broadcast with TochkiEvent */
    public void sendIntent(Context context, TochkiEvent event) {
        // If the app is absent, nothing is broadcast, although sendEvent still stores the event.
        if (checkTochkiInstall(context)) {
            Intent intentTochki = new Intent();
            ComponentName cn = new ComponentName(packageName, componentName);
            intentTochki.setComponent(cn);
            intentTochki.putExtra("event", event.toJSON());
            intentTochki.putExtra("version", getVersion(context));

            /* Broadcast sending */
            context.sendBroadcast(intentTochki);
        }
    }

    /* Sending Tochki event and saving it */
    public void sendEvent(Context context, TochkiEvent event) {
        // The event is logged before it is broadcast or stored.
        FLog.INSTANCE.i(TAG, event.toJSON());

        sendIntent(context, event);
        addTochkiEventToTable(context, event);
    }

    /* Adding Tochki event to table in database */
    private void addTochkiEventToTable(Context context, TochkiEvent event) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TochkiDatabaseContract.dbEntry.COLUMN_EVENT, event.toJSON());

        // Storage errors are printed and swallowed, so callers of sendEvent never see an exception
        // from the insert.
        try {
            context.getContentResolver().insert(TochkiDatabaseContract.dbEntry.CONTENT_URI, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* geting AgentP2 versions */
    private String getVersion(Context context) {
        // Builds a small JSON object with "config" and "platform" keys from the configuration
        // versions; it travels as a string extra with broadcasts and launches.
        ConfigurationInfo conf = ConfigurationInfo.instance;

        JsonObject data = new JsonObject();
        data.addProperty("config", conf.GetVersion());
        data.addProperty("platform", conf.GetProductVersion());

        return data.toString();
    }

    /* Launch Tochki by user */
    public void startTochki(Context context) {
        if (checkTochkiInstall(context)) {
            // The launch intent is fetched again and null-checked, because the app may be gone
            // since the install check.
            Intent intentTochki = context.getPackageManager().getLaunchIntentForPackage("com.takwot.tochki");

            if (intentTochki != null) {
                /* Sending package name of AgentP2 */
                intentTochki.putExtra("package", "ru.alleno.agentp2");
                intentTochki.putExtra("version", getVersion(context));
                context.startActivity(intentTochki);
            }
        }
    }
}
