package com.baidu.android.teleplus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.android.teleplus.controller.service.ControllerService2Impl;
import com.baidu.android.teleplus.controller.service.DriverManager;

/**
 * The controller service: hosts ControllerService2Impl, which hears the drivers that DriverManager
 * loads and passes their input to the bound clients. One controller service serves the process,
 * however many times the component is created.
 */
public class TelePlusService extends Service {
    private static ControllerService2Impl controllerService;
    private static int instances;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (TelePlusService.class) {
            if (instances++ == 0) {
                controllerService = new ControllerService2Impl();
                DriverManager.getInstance().setDriverListener(controllerService);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return controllerService;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (ServiceManager.isServiceAutoStop()) {
            stopSelf();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        synchronized (TelePlusService.class) {
            if (--instances == 0) {
                DriverManager.getInstance().setDriverListener(null);
                controllerService.destroy();
                controllerService = null;
            }
        }
        super.onDestroy();
    }
}
