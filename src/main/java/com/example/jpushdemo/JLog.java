/*
 * Thin wrappers over android.util.Log; a null message is logged as the text "null" through
 * String.valueOf.
 */
package com.example.jpushdemo;

import android.util.Log;

/**
 * The JPush demo's log: push events and connection state changes.
 */
public class JLog {
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logState(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
