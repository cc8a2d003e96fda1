/*
 * Describes the teleplus service to the SoloClient framework by overriding its descriptor methods
 * with fixed values. These are the service class name, edition 1, version 1, priority 45, and the
 * host app's package name. The actions, permissions, receivers and services methods return null.
 */
package com.baidu.android.teleplus.controller.sdk;

import android.content.Context;

import com.baidu.android.globalsingleton.SoloClient;
import com.baidu.android.globalsingleton.log.SoloLog;

public class TelePlusClient extends SoloClient {
    static {
        // Runs once, when the class loads, so SoloLog logging is turned off before any instance is
        // created.
        SoloLog.setEnabled(false);
    }

    public TelePlusClient(Context ctx) {
        super(ctx);
    }

    @Override
    public String[] actionsRequired(String intentAction) {
        return null;
    }

    @Override
    public String packageName() {
        // Reports the package of the app in which this client runs.
        return mContext.getPackageName();
    }

    @Override
    public String[] permissionsRequired() {
        return null;
    }

    @Override
    public String[] receiverDependency() {
        return null;
    }

    @Override
    public String[] serviceDependency() {
        return null;
    }

    @Override
    public int serviceEdition() {
        return 1;
    }

    @Override
    public String serviceName() {
        return "com.baidu.android.teleplus.service.TelePlusService";
    }

    @Override
    public long servicePriority() {
        return 45;
    }

    @Override
    public int serviceVersion() {
        return 1;
    }
}
