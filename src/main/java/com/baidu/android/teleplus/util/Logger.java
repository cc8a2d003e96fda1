/*
 * Thin wrappers over android.util.Log that tag every message with TAG; log, d and e are aliases
 * for info, debug and error.
 */
package com.baidu.android.teleplus.util;

import android.util.Log;

public final class Logger {

    public static final String TAG = "adbemu";

    public static void trace(final String message) {
        Log.v(TAG, message);
    }

    public static void debug(final String message) {
        Log.d(TAG, message);
    }

    public static void info(final String message) {
        Log.i(TAG, message);
    }

    public static void warn(final String message) {
        Log.w(TAG, message);
    }

    public static void error(final String message) {
        Log.e(TAG, message);
    }

    public static void log(final String message) {
        info(message);
    }

    public static void d(final String message) {
        debug(message);
    }

    public static void e(final String message) {
        error(message);
    }
}
