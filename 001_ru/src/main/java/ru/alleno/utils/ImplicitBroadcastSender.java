package ru.alleno.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Sends an implicit broadcast to other apps on Android 8+, where manifest receivers no longer get
 * implicit broadcasts: an explicit copy of the intent goes to each receiver that declares it.
 */
public class ImplicitBroadcastSender {

    public static void sendImplicitBroadcast(Context context, Intent intent) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo receiver : receivers) {
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(receiver.activityInfo.applicationInfo.packageName, receiver.activityInfo.name));
            context.sendBroadcast(explicit);
        }
    }
}
