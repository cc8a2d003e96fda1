package com.baidu.android.common.logging;

/**
 * Stand-in for the maker's common logging class (not served by any registry): hands on to
 * android.util.Log.
 */
public final class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
