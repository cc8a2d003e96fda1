package com.baidu.android.globalsingleton.log;

/**
 * Stand-in for the service election SDK's log switch (not served by any registry).
 */
public class SoloLog {
    private static boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
