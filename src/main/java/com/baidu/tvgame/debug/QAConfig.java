/*
 * Public static switches filled from one preferences file.
 */
package com.baidu.tvgame.debug;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * QA switches. The content server's address is the setting "server_url" of the "qa_config"
 * preferences; loadConfig reads it, with "enabled" (debug logs, the debug screen and the
 * server's cache bypass).
 */
public final class QAConfig {

    public static final String PREFS = "qa_config";

    /** Set in a QA build: the start then reads the settings with loadConfig. */
    public static boolean debugMode = false;

    public static boolean enabled = false;

    public static String serverUrl = "";

    public static void loadConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key keeps the field's current value, so calling loadConfig again changes only
        // what is stored.
        serverUrl = prefs.getString("server_url", serverUrl);
        enabled = prefs.getBoolean("enabled", enabled);
    }
}
