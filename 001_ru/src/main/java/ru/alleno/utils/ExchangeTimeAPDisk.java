/*
 * Sends a broadcast with the action ru.alleno.action.APDISKFILENAME and no extras.
 */
package ru.alleno.utils;

import android.content.Context;
import android.content.Intent;

public class ExchangeTimeAPDisk {

    public static void initSendingExchangeTimeToLK(Context context){
        Intent intent = new Intent();
        intent.setAction("ru.alleno.action.APDISKFILENAME");
        context.sendBroadcast(intent);
    }
}
