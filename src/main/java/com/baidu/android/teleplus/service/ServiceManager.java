/*
 * Static entry points for clients. An explicit intent starts TelePlusService in the caller's own
 * package, and a process-wide flag read by TelePlusService.onUnbind decides whether the service
 * stops when a client unbinds.
 */
package com.baidu.android.teleplus.service;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.globalsingleton.SoloClient;
import com.baidu.android.teleplus.controller.sdk.TelePlusClient;

/**
 * Starts the controller service (TelePlusService) of this app and gives the client that binds it.
 */
public class ServiceManager {
    public static final String ACTION = "com.baidu.android.teleplus.controller.sdk.action.IControllerService2";

    private static boolean autoStop = true;

    public static SoloClient getSoloClient(Context context) {
        return new TelePlusClient(context);
    }

    public static void startService(Context context) {
        // The class name is resolved in the caller's package, so the calling app must declare the
        // service.
        Intent intent = new Intent(ACTION).setClassName(context.getPackageName(), TelePlusService.class.getName());
        context.startService(intent);
    }

    /**
     * Whether the service stops itself when its last client unbinds (the default).
     */
    public static void setServiceAutoStop(boolean stop) {
        autoStop = stop;
    }

    static boolean isServiceAutoStop() {
        return autoStop;
    }
}
