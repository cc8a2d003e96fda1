package com.baidu.android.teleplus.controller.sdk;

import android.content.Context;

/**
 * Holds the application context that the SDK's singletons read their files and settings from.
 */
public class SdkContext {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }
}
