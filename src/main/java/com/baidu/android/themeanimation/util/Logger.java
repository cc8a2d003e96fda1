/*
 * A level-gated wrapper that forwards debug messages to Log.d.
 */
package com.baidu.android.themeanimation.util;

import android.util.Log;

/**
 * The engine's log, over android.util.Log. Debug output shows only from level 2 on, the level
 * AnimationViewFactory.setDebugLevel gives it in QA builds.
 */
public final class Logger {

    /**
     * Starts at 0, so debug output stays silent until setLevel is given 2 or more.
     */
    private static int level = 0;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void debug(String tag, String msg) {
        if (level >= 2) {
            Log.d(tag, msg);
        }
    }
}
