package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's statistics SDK (not served by any registry): recordEvent(context,
 * eventId, label) records an event, pageStart(context) and pageEnd(context) mark a page shown and
 * left, setChannel holds the channel that events carry, applySetting takes the setting given at
 * setup. The local part is done for real: each of these is written to the log under tag
 * "mobstat"; nothing is sent anywhere.
 */
public final class Statistics {

    private static final String TAG = "mobstat";

    private static String channel = "";

    public static void setChannel(String appChannel) {
        channel = appChannel;
    }

    public static void applySetting(int value) {
        Log.i(TAG, "setting " + value);
    }

    public static void recordEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " label=" + label + " channel=" + channel);
    }

    public static void pageStart(Context context) {
        Log.i(TAG, "page start " + context.getClass().getName());
    }

    public static void pageEnd(Context context) {
        Log.i(TAG, "page end " + context.getClass().getName());
    }
}
