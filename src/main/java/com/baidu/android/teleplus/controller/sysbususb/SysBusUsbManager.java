/*
 * Scans each entry of devicesDir and reads its idVendor, idProduct, manufacturer and product files
 * into a SysBusUsbDevice, keyed by the entry's name. read turns any unreadable file into null, and
 * an entry whose idVendor is null is not added.
 */
package com.baidu.android.teleplus.controller.sysbususb;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Reads the USB devices that the kernel lists under /sys/bus/usb/devices.
 */
public class SysBusUsbManager {
    /**
     * Where the devices are listed.
     */
    public static String devicesDir = "/sys/bus/usb/devices";

    /**
     * The devices by their sysfs name; entries with no idVendor (interfaces, hubs' ports) are left
     * out.
     */
    public HashMap getUsbDevices() {
        HashMap devices = new HashMap();
        File[] dirs = new File(devicesDir).listFiles();
        // listFiles gives null when the directory is missing or unreadable, and the map then comes
        // back empty.
        if (dirs != null) {
            for (File dir : dirs) {
                String vendor = read(dir, "idVendor");
                if (vendor != null) {
                    devices.put(dir.getName(), new SysBusUsbDevice(vendor, read(dir, "idProduct"),
                            read(dir, "manufacturer"), read(dir, "product")));
                }
            }
        }
        return devices;
    }

    private static String read(File dir, String name) {
        try {
            // The value is trimmed because sysfs attribute values end with a newline.
            return new String(Files.readAllBytes(new File(dir, name).toPath())).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
