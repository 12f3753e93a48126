/*
 * Logs an exception at error level under one tag; a null message is written as the word null.
 */
package com.wellaren.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "wellaren";

    private Logger() {
    }

    public static void log(Exception ex) {
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }
}
