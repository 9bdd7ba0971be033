/*
 * Static helpers for log text: an exception's message, an identity tag for an intent, and a
 * trimmed call stack of the caller.
 */
package ru.alleno.utils;

import android.content.Intent;
import android.support.annotation.Nullable;

public class ZUtils {

    public static String errorStr(@Nullable Exception e) {
        return e == null ? "exception is null" : e.getMessage();
    }

    public static String getIntentId(Intent intent) {
        // An intent with no data gives identityHashCode(null), which is 0, so the id ends in "_0".
        return System.identityHashCode(intent) + "_" + System.identityHashCode(intent.getData());
    }

    public static String getCallStack(int n) {

        if(n < 1)
            throw new IllegalArgumentException("n must be >= 1");

        StackTraceElement[] cs = Thread.currentThread().getStackTrace();

        // Position of this method in the stack; callers start right after it
        int idx = -1;
        for(int i = 0; i < cs.length; i++) {
            if("getCallStack".equals(cs[i].getMethodName())) {
                idx = i;
                break;
            }
        }
        if(idx == -1) idx = 1;


        // Callers start just past this method: with 10 frames, idx 1 and n 20, start is 2 and len
        // is 8.
        int start = idx + 1;
        int len = Math.min(n, cs.length - start);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++)
            sb.append(cs[start + i].toString()).append('\n');

        // Drops the trailing newline; an empty result stays empty.
        if (sb.length() > 0)
            sb.setLength(sb.length() - 1);

        return sb.toString();
    }
}
