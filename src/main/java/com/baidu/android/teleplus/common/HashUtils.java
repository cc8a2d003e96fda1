package com.baidu.android.teleplus.common;

public class HashUtils {

    /**
     * The two parts joined by a space, leaving out a part that is empty or null ("" for none).
     */
    public static String combine(String first, String second) {
        boolean hasFirst = first != null && first.length() > 0;
        boolean hasSecond = second != null && second.length() > 0;
        if (hasFirst && hasSecond) {
            return first + " " + second;
        }
        return hasFirst ? first : hasSecond ? second : "";
    }
}
