package com.baidu.tvgame;

/**
 * Holds fixed integer id arrays grouped under Styleable. The references are final, but the array
 * elements stay writable.
 */
public final class ResourceIds
{
    public static final class Styleable
    {
        public static final int[] titleBarIds = new int[] {
                2130771968, 2130771969, 2130771970, 2130771971, 2130771972
        };

        public static final int[] buttonIds = new int[] {
                2130771974, 2130771975
        };

        public static final int[] bannerIds = new int[] {
                2130771973
        };
    }
}
