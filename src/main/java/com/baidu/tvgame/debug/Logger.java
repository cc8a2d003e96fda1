/*
 * Static helpers over Log. Debug output and traces are gated; info, warn and error always log.
 */
package com.baidu.tvgame.debug;

import android.util.Log;

/**
 * The game centre's log, over android.util.Log. Debug output and the logEnter/logExit/logFlow
 * traces (the calling method's name, at debug level) show only while QAConfig.enabled is set.
 */
public final class Logger {

    private static final String TAG = "TVGame";

    public static void debug(String tag, String msg) {
        if (QAConfig.enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logEnter() {
        trace("enter ");
    }

    public static void logExit() {
        trace("exit ");
    }

    public static void logFlow() {
        trace("flow ");
    }

    private static void trace(String what) {
        if (!QAConfig.enabled) {
            return;
        }
        // stack[0] is trace, stack[1] the log* method, stack[2] its caller.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // trace must be called straight from a log* method, as one more helper in between would
        // move the caller to stack[3]. A logEnter call from Foo.bar logs "enter Foo.bar" with the
        // full class name, and the stack is built only once past the gate above.
        if (stack.length > 2) {
            Log.d(TAG, what + stack[2].getClassName() + "." + stack[2].getMethodName());
        }
    }
}
