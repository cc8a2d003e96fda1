package com.baidu.android.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the maker's device-id helper (not served by any registry). getIMEI asks the
 * telephony service; a TV box without a modem, or without the permission, gives "".
 */
public final class DeviceId {

    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
