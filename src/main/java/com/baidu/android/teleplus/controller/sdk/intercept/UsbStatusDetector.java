/*
 * Tracks whether a gamepad that matches a device listed by SysBusUsbManager is attached, by
 * polling Android input devices on a background thread every POLL_INTERVAL_MS. Adding the first
 * listener starts the poll thread, and removing the last one stops it. Each poll posts
 * STATUS_PRESENT or STATUS_ABSENT to a Handler, which sets the connected flag and calls every
 * listener. refreshDevices rebuilds the ignored and compatible sets, and checkDevices runs it
 * again whenever an earlier lookup set needsRescan.
 */
package com.baidu.android.teleplus.controller.sdk.intercept;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.InputDevice;

import com.baidu.android.globalsingleton.log.GlobalLog;
import com.baidu.android.teleplus.controller.sysbususb.SysBusUsbDevice;
import com.baidu.android.teleplus.controller.sysbususb.SysBusUsbManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UsbStatusDetector {
    public static final String TAG = "UsbStatusDetector";
    private static UsbStatusDetector instance;
    public final static int STATUS_PRESENT = 0;
    public final static int STATUS_ABSENT = 1;
    public static final int POLL_INTERVAL_MS = 5000;
    private Thread pollThread;
    /**
     * Set by stopQuery and checked by the poll loop between sleeps; startQuery clears it before
     * creating a new thread.
     */
    private boolean stopRequested = false;
    /**
     * Written only inside the Handler callbacks and read back by isConnected.
     */
    private boolean hasCompatibleDevice = false;
    /**
     * Raised when a lookup sees a null device, a USB-matching device, or no compatible device at
     * all; checkDevices then rebuilds both sets before its next check and clears the flag.
     */
    private boolean needsRescan = false;
    /**
     * Input devices with no USB match at the last refresh; isCompatibleDevice rejects these
     * without querying USB again.
     */
    private Set ignoredDevices = new HashSet();
    private Set compatibleDevices = new HashSet();
    /**
     * Created with no Looper argument, so messages run on the thread that built the singleton, and
     * listeners are called there rather than on the poll thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATUS_PRESENT:
                    notifyConnected();
                    break;
                case STATUS_ABSENT:
                    notifyDisconnected();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Does one full refresh, then sleeps and checks until interrupted or stopRequested; an
     * interrupt during the sleep leaves the loop through the catch.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                refreshDevices();
                while (!Thread.currentThread().isInterrupted() && !stopRequested) {
                    Thread.sleep(POLL_INTERVAL_MS);
                    checkDevices();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    private Set listeners = new HashSet<>();

    private UsbStatusDetector() {
    }

    public static UsbStatusDetector getInstance() {
        if (instance == null) {
            synchronized (UsbStatusDetector.class) {
                if (instance == null) {
                    instance = new UsbStatusDetector();
                }
            }
        }
        return instance;
    }


    /**
     * True only when every bit of flags is set in sources, e.g. flags 0x401 against sources 0x1401
     * gives 0x401 and so true.
     */
    private boolean hasSourceFlags(int flags, int sources) {
        return (sources & flags) == flags;
    }

    /**
     * 判断设备是否为兼容的手柄
     */
    private boolean isCompatibleDevice(InputDevice device) {
        if (device == null) {
            needsRescan = true;
            return false;
        }
        // A device counts only if it was not ignored at the last refresh, matches a USB entry, and
        // reports gamepad sources without mouse sources; any USB match also flags a rescan for the
        // next poll.
        if (!ignoredDevices.contains(device) && matchesUsbDevice(device)) {
            needsRescan = true;
            int sources = device.getSources();
            if (hasSourceFlags(InputDevice.SOURCE_GAMEPAD,
                    sources) && !hasSourceFlags(InputDevice.SOURCE_MOUSE, sources)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first compatible id; a null or empty id array counts as no device.
     */
    private boolean containsCompatibleDevice(int[] deviceIds) {
        if (deviceIds == null || deviceIds.length == 0) {
            GlobalLog.debug(TAG, "doCheck: " + "no usb device");
            return false;
        }
        for (int i = 0; i < deviceIds.length; i++) {
            if (isCompatibleDevice(InputDevice.getDevice(deviceIds[i]))) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    private boolean matchesUsbDevice(InputDevice device) {
        if (device == null) {
            needsRescan = true;
            return false;
        }

        // Builds a new SysBusUsbManager and reads its device map on every call.
        HashMap devices = new SysBusUsbManager().getUsbDevices();

        int vid = 0;
        int pid = 0;
        // Vendor and product ids are read only on KitKat or later; below that both stay 0 and only
        // the name test is used.
        if (supportsVendorIds()) {
            vid = device.getVendorId();
            pid = device.getProductId();
        }

        String name = device.getName();

        Iterator it = devices.values().iterator();
        while (it.hasNext()) {
            SysBusUsbDevice usb = (SysBusUsbDevice) it.next();
            if (supportsVendorIds()) {
                try {
                    // USB ids are hex strings, e.g. "0a1b" parses to 2587 and must equal the input
                    // device's vendor id; an unparsable id falls through to the name test.
                    if (vid == Integer.parseInt(usb.getVendorId(), 16)
                            && (pid == Integer.parseInt(usb.getProductId(), 16))) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                }
            }
            // A USB entry with neither a manufacturer nor a product name (such as a hub) is
            // skipped.
            if (TextUtils.isEmpty(usb.getManufacturerName()) && TextUtils.isEmpty(usb.getProductName()))
                continue;
            // Both names must be there and appear as substrings of the input device name.
            if (usb.getManufacturerName() != null && usb.getProductName() != null
                    && name.contains(usb.getManufacturerName()) && name.contains(usb.getProductName()))
                return true;
        }
        return false;
    }

    /**
     * Each call starts a fresh thread; addListener calls it only while the listener set is empty.
     */
    private void startQuery() {
        GlobalLog.debug(TAG, "startQuery()");
        stopRequested = false;
        pollThread = new Thread(pollRunnable);
        pollThread.start();
    }

    /**
     * Sets the stop flag and interrupts so a sleep ends at once; the reference is dropped so the
     * next startQuery builds a new thread.
     */
    private void stopQuery() {
        GlobalLog.debug(TAG, "stopQuery()");
        stopRequested = true;
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
    }

    /**
     * Runs for every STATUS_PRESENT message, so listeners hear each poll result, not only changes.
     */
    private void notifyConnected() {
        hasCompatibleDevice = true;
        // 通知状态变化
        for (Object o : listeners) {
            StatusListener listener = (StatusListener) o;
            listener.onStatusChanged();
        }
    }

    private void notifyDisconnected() {
        hasCompatibleDevice = false;
        // 通知状态变化
        for (Object o : listeners) {
            StatusListener listener = (StatusListener) o;
            listener.onStatusChanged();
        }
    }

    /**
     * The first pass fills ignoredDevices, which the second pass relies on when it collects
     * compatible devices, so the passes must run in this order.
     */
    private void refreshDevices() {
        ignoredDevices.clear();
        compatibleDevices.clear();
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int i = 0; i < deviceIds.length; i++) {
            InputDevice inputDevice = InputDevice.getDevice(deviceIds[i]);
            if (!matchesUsbDevice(inputDevice))
                ignoredDevices.add(inputDevice);
        }
        for (int i = 0; i < deviceIds.length; i++) {
            InputDevice inputDevice = InputDevice.getDevice(deviceIds[i]);
            if (isCompatibleDevice(inputDevice))
                compatibleDevices.add(inputDevice);
        }
    }

    /**
     * A rescan requested by an earlier lookup runs before this check, and a check that finds
     * nothing requests one for the next poll.
     */
    private void checkDevices() {
        if (needsRescan) {
            refreshDevices();
            needsRescan = false;
        }
        int[] deviceIds = InputDevice.getDeviceIds();
        // This local shadows the field; the field changes only when the Handler handles the
        // message sent below.
        boolean hasCompatibleDevice = containsCompatibleDevice(deviceIds);
        if (!hasCompatibleDevice) {
            needsRescan = true;
            GlobalLog.debug(TAG, "doCheck: " + "no Compatible device");
            handler.sendEmptyMessage(STATUS_ABSENT);
        } else {
            GlobalLog.debug(TAG, "doCheck: " + "has compatible device");
            handler.sendEmptyMessage(STATUS_PRESENT);
        }
    }

    private boolean supportsVendorIds() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public void addListener(StatusListener listener) {
        // Polling starts when the first non-null listener is added; a listener already present is
        // not added again.
        if (listeners.isEmpty() && listener != null) startQuery();
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(StatusListener listener) {
        listeners.remove(listener);
        // Removing the last listener, or calling this with none registered, stops polling.
        if (listeners.isEmpty()) stopQuery();
    }

    public boolean isConnected() {
        return hasCompatibleDevice;
    }

    /**
     * Returns the live set that refreshDevices clears and refills on the poll thread.
     */
    public Collection getCompatibleDevices() {
        return compatibleDevices;
    }

    public interface StatusListener {
        void onStatusChanged();
    }
}
