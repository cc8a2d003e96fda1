package com.baidu.android.teleplus.util;

public final class Logger {

    public static final String TAG = "adbemu";

    public static void trace(final String message) {
    }

    public static void debug(final String message) {
    }

    public static void info(final String message) {
    }

    public static void warn(final String message) {
    }

    public static void error(final String message) {
    }
}
