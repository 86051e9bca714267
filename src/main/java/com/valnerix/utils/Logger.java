package com.valnerix.utils;

import android.util.Log;

/**
 * Writes messages to the Android log. A null message is logged as "null", because Log rejects
 * null text.
 */
public class Logger {

    private static final String TAG = "Logger";

    /**
     * Logs an error tagged with the simple name of the given class.
     */
    public static void errorLog(Class<?> cls, String message) {
        Log.e(cls == null ? TAG : cls.getSimpleName(), String.valueOf(message));
    }

    public static void plainLog(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * details names the place of the error (callers pass a stack trace element as text).
     */
    public static void errorLogWithDetails(String details, String message) {
        Log.e(TAG, details + ": " + message);
    }
}
