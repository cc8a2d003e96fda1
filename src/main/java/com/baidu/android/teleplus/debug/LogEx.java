/*
 * Thin wrappers over android.util.Log, plus enter, which logs its caller at verbose level under
 * the tag enter.
 */
package com.baidu.android.teleplus.debug;

import android.util.Log;

/**
 * Tagged logging for the SDK and the plugin loader.
 */
public class LogEx {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Logs the calling method's entry, as class.method.
     */
    public static void enter() {
        // Index 0 is enter itself, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.v("enter", caller.getClassName() + "." + caller.getMethodName());
    }
}
