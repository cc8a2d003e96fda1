/*
 * Immutable value for one sysfs USB entry, built only by SysBusUsbManager in this package. The ids
 * stay as the text of the idVendor and idProduct files. productId and the two names are null when
 * their file could not be read; vendorId never is.
 */
package com.baidu.android.teleplus.controller.sysbususb;

/**
 * A USB device as sysfs lists it: vendor and product ids as hex text, and its names.
 */
public class SysBusUsbDevice {
    private final String vendorId;
    private final String productId;
    private final String manufacturerName;
    private final String productName;

    SysBusUsbDevice(String vendorId, String productId, String manufacturerName, String productName) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.manufacturerName = manufacturerName;
        this.productName = productName;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getProductId() {
        return productId;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getProductName() {
        return productName;
    }
}
