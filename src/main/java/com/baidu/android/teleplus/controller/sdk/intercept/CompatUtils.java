package com.baidu.android.teleplus.controller.sdk.intercept;

import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * What the input device API offers on this platform, and the device keys built from it.
 */
public class CompatUtils {

    /**
     * The value in hex, zero-padded to width digits.
     */
    public static String formatHex(int value, boolean upper, int width) {
        return String.format(upper ? "%0" + width + "X" : "%0" + width + "x", value);
    }

    public static boolean supportsVendorIds() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean supportsDescriptors() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The lowercase hex SHA-1 of the text, as the platform builds an input device descriptor from
     * ":vendor:product:".
     */
    public static String encodeKey(String raw) {
        try {
            StringBuilder key = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(raw.getBytes())) {
                key.append(formatHex(b & 0xff, false, 2));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            return raw;
        }
    }
}
