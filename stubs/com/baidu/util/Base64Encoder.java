package com.baidu.util;

import android.util.Base64;

/**
 * Stand-in for the maker's Base64 helper (not served by any registry): standard Base64 without
 * line breaks, over android.util.Base64. The content-server stand-in decodes with the same scheme.
 */
public final class Base64Encoder {

    public static byte[] B64Encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
