/*
 * Android service that shares one ControllerService2Impl and one TcpServer among all its instances
 * through static fields and an instance count. The first onCreate builds both and makes the
 * controller service the DriverManager listener. The last onDestroy stops the server, detaches the
 * listener and destroys the controller service. Every bind returns the shared binder.
 */
package com.baidu.android.teleplus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.android.teleplus.controller.driver.virtual.TcpServer;
import com.baidu.android.teleplus.controller.service.ControllerService2Impl;
import com.baidu.android.teleplus.controller.service.DriverManager;
import com.baidu.android.teleplus.util.Logger;

import java.io.IOException;

/**
 * The controller service: hosts ControllerService2Impl, which hears the drivers that DriverManager
 * loads and passes their input to the bound clients, and the TcpServer through which phones connect
 * as virtual gamepads. One controller service serves the process, however many times the component
 * is created.
 */
public class TelePlusService extends Service {
    private static ControllerService2Impl controllerService;
    private static TcpServer tcpServer;
    private static int instances;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (TelePlusService.class) {
            // Post-increment: only the creation that finds the count at zero builds the shared
            // objects.
            if (instances++ == 0) {
                controllerService = new ControllerService2Impl();
                DriverManager.getInstance().setDriverListener(controllerService);
                try {
                    tcpServer = new TcpServer(TcpServer.DEFAULT_PORT);
                } catch (IOException e) {
                    Logger.error("no virtual gamepads: port " + TcpServer.DEFAULT_PORT + " " + e);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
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
        // Returning false means no onRebind call when clients bind again.
        return false;
    }

    @Override
    public void onDestroy() {
        synchronized (TelePlusService.class) {
            if (--instances == 0) {
                if (tcpServer != null) {
                    tcpServer.stop();
                    tcpServer = null;
                }
                DriverManager.getInstance().setDriverListener(null);
                controllerService.destroy();
                controllerService = null;
            }
        }
        super.onDestroy();
    }
}
