package com.valdelix.baselibrary.utils;

import android.util.Log;

/**
 * Logging that joins its arguments with spaces, writes to logcat while shown, and always adds the
 * line to LogRecordUtils so the log screens have content.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void i(Object... msg) {
        log(Log.INFO, msg);
    }

    public static void d(Object... msg) {
        log(Log.DEBUG, msg);
    }

    public static void e(Object... msg) {
        log(Log.ERROR, msg);
    }

    // Synchronized because the record buffer is shared by every thread that logs.
    private static synchronized void log(int priority, Object[] msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(o);
        }
        String text = sb.toString();
        if (showLog) Log.println(priority, TAG, text);
        LogRecordUtils.addLog(text);
    }
}
