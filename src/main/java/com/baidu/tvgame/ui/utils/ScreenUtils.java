/*
 * Wraps two measurements into fresh objects the caller owns: the display size of an activity and
 * the padding of a drawable resource.
 */
package com.baidu.tvgame.ui.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.tvgame.TVGameApplication;

/**
 * Screen and drawable measures for the layouts.
 */
public class ScreenUtils {

    /**
     * A new Point with the display size in pixels; callers may overwrite it.
     */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // getSize writes into the Point given.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The padding of a drawable (a nine-patch's content insets), which highlights and shadows
     * draw outside the item they frame.
     */
    public static Rect getDrawablePadding(int resId) {
        Rect rect = new Rect();
        // A drawable with no padding leaves the Rect at zero on all sides.
        TVGameApplication.getApplication().getResources().getDrawable(resId).getPadding(rect);
        return rect;
    }
}
