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
        Intent intent = new Intent(ACTION_SEND_ARCHIVE);
        intent.putExtra("path", path);
        intent.putExtra("fileName", fileName);
        intent.putExtra("needAnswer", needAnswer);
        ImplicitBroadcastSender.sendImplicitBroadcast(context.getApplicationContext(), intent);
    }

    public void mergeExchangeFiles(Context context, String path, String fileName, int answerCode) {
        Intent intent = new Intent(ACTION_MERGE_EXCHANGE_FILES);
        intent.putExtra("path", path);
        intent.putExtra("fileName", fileName);
        intent.putExtra("answerCode", answerCode);
        ImplicitBroadcastSender.sendImplicitBroadcast(context.getApplicationContext(), intent);
    }
}
