package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's statistics SDK (not served by any registry), under the name and
 * members its callers use: a(context, eventId, label) records an event, a(context) and b(context)
 * mark a page shown and left, a(channel) holds the channel that events carry, a(int) takes the
 * setting given at setup. The local part is done for real: each of these is written to the log
 * under tag "mobstat"; nothing is sent anywhere.
 */
public final class e {

    private static final String TAG = "mobstat";

    private static String channel = "";

    public static void a(String appChannel) {
        channel = appChannel;
    }

    public static void a(int value) {
        Log.i(TAG, "setting " + value);
    }

    public static void a(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " label=" + label + " channel=" + channel);
    }

    public static void a(Context context) {
        Log.i(TAG, "page start " + context.getClass().getName());
    }

    public static void b(Context context) {
        Log.i(TAG, "page end " + context.getClass().getName());
    }
}
