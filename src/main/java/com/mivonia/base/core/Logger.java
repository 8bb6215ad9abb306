/*
 * Static wrappers over android.util.Log; setEnabled(false) silences every level for the whole
 * process.
 */
package com.mivonia.base.core;

import android.util.Log;

public class Logger {

    private static boolean enabled = true;

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    public static void info(String tag, String message) {
        if (!enabled) return;
        Log.i(tag, nullToEmpty(message));
    }

    public static void debug(String tag, String message) {
        if (!enabled) return;
        Log.d(tag, nullToEmpty(message));
    }

    public static void error(String tag, String message) {
        if (!enabled) return;
        Log.e(tag, nullToEmpty(message));
    }

    public static void warn(String tag, String message) {
        if (!enabled) return;
        Log.w(tag, nullToEmpty(message));
    }

    /**
     * android.util.Log rejects a null message, so null is logged as an empty string.
     */
    public static String nullToEmpty(String s) {
        if (s != null) return s;
        return "";
    }
}
