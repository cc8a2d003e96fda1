/*
 * Lazily created process singleton whose init only calls ConfigManager's getInstance, so the
 * configurations load on the first init call.
 */
package com.baidu.android.teleplus.controller.sdk.service;

import com.baidu.android.teleplus.controller.sdk.intercept.ConfigManager;

/**
 * Loads the gamepad configurations (ConfigManager) once, when the first interceptor starts.
 */
public class ControllerRegistry {
    private static ControllerRegistry instance;

    /**
     * Synchronized so two threads can't each create a registry.
     */
    public static synchronized ControllerRegistry getInstance() {
        if (instance == null) {
            instance = new ControllerRegistry();
        }
        return instance;
    }

    public void init() {
        ConfigManager.getInstance();
    }
}
