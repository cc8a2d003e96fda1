/*
 * Stateless static helpers for mapping attributes onto setters and typing their values.
 */
package com.baidu.android.themeanimation.util;

/**
 * Text helpers for reading theme XML: attribute names to setter names, flags and numbers.
 */
public final class NameUtil {

    /** "oneShot" gives "setOneShot". */
    public static String toMethodName(String attr) {
        // attr must be non-empty, as charAt(0) is read; only the first letter changes, so "x"
        // gives "setX".
        return "set" + Character.toUpperCase(attr.charAt(0)) + attr.substring(1);
    }

    /** "true" in any case, or "1". */
    public static boolean toBoolean(String text) {
        // Null and "yes" both give false.
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    /** True for exactly the text that Integer.valueOf reads. */
    public static boolean isNumber(String text) {
        try {
            // Null also ends as false; "+7" and "-3" pass, while "2147483648" and " 5" do not.
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
