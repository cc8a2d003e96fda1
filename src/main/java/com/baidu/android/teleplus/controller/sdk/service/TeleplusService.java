/*
 * Counts running interceptors through start and stop. While that count is above zero, each key
 * event becomes a key layout request for its device. The request key joins the vendor and product
 * ids, as CompatUtils.formatHex gives them, between colons, and CompatUtils.encodeKey converts it
 * before KeyLayoutDownloader gets it.
 */
package com.baidu.android.teleplus.controller.sdk.service;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.baidu.android.teleplus.controller.sdk.intercept.CompatUtils;
import com.baidu.android.teleplus.controller.sdk.intercept.KeyLayoutDownloader;

/**
 * The SDK's in-process service: while any interceptor runs, it sees every key event first and asks
 * for the key layout of a gamepad that has none on this device.
 */
public class TeleplusService {
    private static TeleplusService instance;
    private int users;

    public static synchronized TeleplusService getInstance() {
        if (instance == null) {
            instance = new TeleplusService();
        }
        return instance;
    }

    public synchronized void start() {
        users++;
    }

    public synchronized void stop() {
        // The count never drops below zero, so an extra stop can't cancel a later start.
        if (users > 0) {
            users--;
        }
    }

    public void onKeyEvent(KeyEvent event) {
        // The device is null when no interceptor runs or vendor ids are unsupported; devices with
        // a zero id are skipped as well.
        InputDevice device = users > 0 && CompatUtils.supportsVendorIds() ? event.getDevice() : null;
        if (device != null && device.getVendorId() != 0 && device.getProductId() != 0) {
            KeyLayoutDownloader.getInstance().requestLayout(CompatUtils.encodeKey(":"
                    + CompatUtils.formatHex(device.getVendorId(), false, 4) + ":"
                    + CompatUtils.formatHex(device.getProductId(), false, 4) + ":"));
        }
    }
}
