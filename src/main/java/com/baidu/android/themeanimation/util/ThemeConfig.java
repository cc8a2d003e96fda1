/*
 * Screen size and scale factors live in static fields and the image folder in a singleton. init
 * must run first, since both the scales and loadBitmap read what it stores.
 */
package com.baidu.android.themeanimation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The running theme's screen size, its scale from the 480x800 size themes are drawn for, and the
 * folder its images are read from.
 */
public class ThemeConfig {

    /**
     * Shared by the whole process; zero until init runs, and rewritten by each later init.
     */
    public static long widthPx;
    public static long heightPx;
    public static float scaleX;
    public static float scaleY;

    private static final ThemeConfig instance = new ThemeConfig();

    private String staticRes;

    public static ThemeConfig getInstance() {
        return instance;
    }

    public void init(DisplayMetrics metrics, String themeFile, String staticRes, String dynamicRes) {
        widthPx = metrics.widthPixels;
        heightPx = metrics.heightPixels;
        // A 720x1280 screen gives scaleX 1.5 and scaleY 1.6; the float divisor keeps the fraction.
        scaleX = widthPx / 480f;
        scaleY = heightPx / 800f;
        this.staticRes = staticRes;
    }

    /** Null for a null name or a file that can't be decoded. */
    public Bitmap loadBitmap(String src) {
        if (src == null) {
            return null;
        }
        // The name resolves inside the staticRes folder given to init. A missing file throws
        // FileNotFoundException, caught below, and undecodable data makes decodeStream return
        // null.
        try (InputStream in = new FileInputStream(new File(staticRes, src))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
