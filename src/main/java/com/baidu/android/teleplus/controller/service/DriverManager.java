/*
 * Process-wide registry of loaded drivers that reports each load and unload to a single listener.
 * Every method synchronizes on the manager, so the listener is called while that lock is held.
 */
package com.baidu.android.teleplus.controller.service;

import com.baidu.android.teleplus.controller.driver.IDriver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The drivers loaded in this process. Its listener (the controller service) hears of each driver
 * that is loaded or unloaded.
 */
public class DriverManager {
    public interface DriverListener {
        void onDriverLoad(IDriver driver);

        void onDriverUnload(IDriver driver);
    }

    private static DriverManager instance;
    private final List<IDriver> drivers = new ArrayList<IDriver>();
    private DriverListener listener;

    public static synchronized DriverManager getInstance() {
        if (instance == null) {
            instance = new DriverManager();
        }
        return instance;
    }

    public synchronized void setDriverListener(DriverListener listener) {
        this.listener = listener;
    }

    public synchronized void loadDriver(IDriver driver) {
        drivers.add(driver);
        if (listener != null) {
            listener.onDriverLoad(driver);
        }
    }

    public synchronized void unloadDriver(IDriver driver) {
        // The listener hears of an unload only for a driver that was in the list, so a second
        // unload or an unknown driver is silent.
        if (drivers.remove(driver) && listener != null) {
            listener.onDriverUnload(driver);
        }
    }

    public synchronized int getControllerCount() {
        return drivers.size();
    }

    public synchronized Collection getDrivers() {
        // Returns a copy, so callers can iterate it while drivers load or unload.
        return new ArrayList<IDriver>(drivers);
    }
}
