package com.baidu.android.globalsingleton.log;

import android.util.Log;

/**
 * Stand-in for the service election SDK's logger (not served by any registry): Android's log,
 * while SoloLog is enabled.
 */
public class GlobalLog {
    public static void debug(String tag, String message) {
        if (SoloLog.isEnabled()) {
            Log.d(tag, message);
        }
    }
}
