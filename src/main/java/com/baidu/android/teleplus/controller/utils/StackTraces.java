/*
 * Formats throwables for logs through android.util.Log; format puts the throwable's toString line
 * before the trace.
 */
package com.baidu.android.teleplus.controller.utils;

import android.util.Log;

public class StackTraces {

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /**
     * The throwable on one line, then its stack trace.
     */
    public static String format(Throwable t) {
        return t + "\n" + Log.getStackTraceString(t);
    }
}
