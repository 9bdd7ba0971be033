package ru.alleno.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.alleno.utils.Database.OffLogAction;
import ru.alleno.utils.Database.OnLogAction;

/**
 * Records the device's boots and shutdowns in the reboot log; RebootLogUtlis keeps them only while
 * the log is switched on.
 */
public class RebootLogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        RebootLogUtlis.INSTANCE.init(context.getApplicationContext());

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            RebootLogUtlis.INSTANCE.saveRebootEvent(new OnLogAction());
        } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            RebootLogUtlis.INSTANCE.saveRebootEvent(new OffLogAction());
        }
    }
}
