package ru.alleno.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Hands exchange archives to APDisk, the exchange service inside the MDM app, by broadcasts it
 * answers (like ExchangeTimeAPDisk's): an archive to send and the request to merge the exchange
 * files of a folder.
 */
public class APDisk {

    public static final String ACTION_SEND_ARCHIVE = "ru.alleno.action.APDISKSENDARCHIVE";
    public static final String ACTION_MERGE_EXCHANGE_FILES = "ru.alleno.action.APDISKMERGEFILES";

    private static APDisk instance;

    public static synchronized APDisk getInstance() {
        if (instance == null)
            instance = new APDisk();
        return instance;
    }

    public void sendArchieveToAPDisk(Context context, String path, String fileName, boolean needAnswer) {
        send(context, new Intent(ACTION_SEND_ARCHIVE).putExtra("needAnswer", needAnswer), path, fileName);
    }

    public void mergeExchangeFiles(Context context, String path, String fileName, int answerCode) {
        send(context, new Intent(ACTION_MERGE_EXCHANGE_FILES).putExtra("answerCode", answerCode), path, fileName);
    }

    private static void send(Context context, Intent intent, String path, String fileName) {
        intent.putExtra("path", path);
        intent.putExtra("fileName", fileName);
        ImplicitBroadcastSender.sendImplicitBroadcast(context.getApplicationContext(), intent);
    }
}
