package com.baidu.tvgame;

/**
 * Holds fixed integer id arrays grouped under Styleable. The references are final, but the array
 * elements stay writable.
 */
public final class ResourceIds
{
    public static final class Styleable
    {
        public static final int[] boxIds = new int[] {
                R.attr.boxTitle, R.attr.boxIcon, R.attr.boxImage, R.attr.boxFocusable, R.attr.boxSpacing
        };

        public static final int[] focusIds = new int[] {
                R.attr.focusDrawable, R.attr.focusScale
        };

        public static final int[] bannerIds = new int[] {
                R.attr.bannerLine
        };
    }
}
