package com.baidu.avatar.log;

import android.util.Log;

/**
 * Output goes under tag "Sandbox" as "cat: msg". Nothing is printed while enabled is false.
 */
public final class Logger {

    public static boolean enabled = false;

    public static int level = Log.VERBOSE;

    private static final String TAG = "Sandbox";

    public static void info(String cat, String msg) {
        print(Log.INFO, cat, msg);
    }

    public static void warn(String cat, String msg) {
        print(Log.WARN, cat, msg);
    }

    public static void error(String cat, String msg) {
        print(Log.ERROR, cat, msg);
    }

    /**
     * ERROR ignores the threshold; other levels need level >= Logger.level. With the default
     * VERBOSE, every level passes once enabled.
     */
    private static void print(int level, String cat, String msg) {
        boolean toOutput = false;
        if (Log.ERROR == level) {
            toOutput = enabled;
        } else if (enabled && level >= Logger.level) {
            toOutput = enabled;
        }
        if (toOutput) {
            switch (level) {
                case Log.VERBOSE:
                    Log.v(TAG, cat + ": " + msg, null);
                    break;
                case Log.DEBUG:
                    Log.d(TAG, cat + ": " + msg, null);
                    break;
                case Log.INFO:
                    Log.i(TAG, cat + ": " + msg, null);
                    break;
                case Log.WARN:
                    Log.w(TAG, cat + ": " + msg, null);
                    break;
                case Log.ERROR:
                    Log.e(TAG, cat + ": " + msg, null);
                    break;
                default:
                    Log.v(TAG, cat + ": " + msg, null);
                    break;
            }
        }
    }

    @SuppressWarnings("unused")
    public static void traceCaller() {
        // stack[0] is traceCaller itself, so stack[1] is the method that called it.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if ((null != stack) && (2 <= stack.length)) {
            StackTraceElement caller = stack[1];
            if (null != caller) {
                caller.getClassName();
                String info = "====>" + caller.getMethodName();
            }
        }
    }
}
