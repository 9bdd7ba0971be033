/*
 * On the MDM_serverNewVersionAvailable broadcast, starts the AutoUpdaterNotification activity with
 * the broadcast's extras, minus MDM_serverInformation.
 */
package ru.alleno.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.alleno.dialogs.AutoUpdaterNotification;

public class onNewVersionNotificationReceived extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("MDM_serverNewVersionAvailable")) {
            Intent notificationIntent = new Intent(context.getApplicationContext(), AutoUpdaterNotification.class);
            // Starting an activity from the application context requires the new-task flag.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtras(intent);
            notificationIntent.removeExtra("MDM_serverInformation");
            context.getApplicationContext().startActivity(notificationIntent);
        }
    }
}
