/*
 * A static front end for toasts: it clamps the duration, drops empty text, and hands the request
 * to ToastService as a broadcast. The enums carry the background drawable and the in and out
 * animation resources that the service reads when drawing the toast.
 */
package com.baidu.tvgame.ui.utils;

import android.text.TextUtils;

import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;

import java.io.Serializable;

public class TVToast {

    public static void show(CharSequence text, Gravity gravity, AnimType anim) {

        // Uses a default duration of 2000 ms.
        showWithDuration(text, gravity, anim, 2000);
    }

    public static void showWithDuration(CharSequence text, Gravity gravity, AnimType anim, long duration) {
        // The duration is clamped to 500..10000 ms, so 200 becomes 500 and 15000 becomes 10000.
        // Empty or null text then returns without sending anything.
        if (duration < 500) {
            duration = 500;
        }
        else if (duration > 10000) {
            duration = 10000;
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }

        ToastService.broadcastToast(TVGameApplication.getApplication(), text, gravity, anim, duration);
    }

    /**
     * TOP, CENTER and BOTTOM_FLOAT share the center box drawable; only BOTTOM_SIDE uses a
     * different background.
     */
    public enum Gravity implements Serializable {
        TOP(R.drawable.toast_center_box),
        CENTER(R.drawable.toast_center_box),
        BOTTOM_FLOAT(R.drawable.toast_center_box),
        BOTTOM_SIDE(R.drawable.toast_bottom_box);

        int backgroundResId;

        Gravity(int resId) {
            backgroundResId = resId;
        }
    }

    public enum AnimType implements Serializable {
        ALPHA_IN_OUT(R.anim.toast_alpha_in, R.anim.toast_alpha_out),
        ALPHA_IN_BOTTOM_OUT(R.anim.toast_alpha_in, R.anim.toast_bottom_out),
        ALPHA_IN_TOP_OUT(R.anim.toast_alpha_in, R.anim.toast_top_out),
        BOTTOM_IN_OUT(R.anim.toast_bottom_in, R.anim.toast_bottom_out),
        TOP_IN_OUT(R.anim.toast_top_in, R.anim.toast_top_out),
        /**
         * A value of -1 means no animation; ToastService checks in > 0, so this value takes its
         * non-animated, timer-only path.
         */
        NO_ANIMTION(-1, -1);

        int in = -1;
        int out = -1;

        AnimType(int in, int out) {
            this.in = in;
            this.out = out;
        }
    }

    /**
     * Serializable, so it can travel as an Intent extra in the toast broadcast.
     */
    public static class ToastData implements Serializable {
        CharSequence text;
        Gravity gravity;
        AnimType animType;
        long duration;

        public ToastData(CharSequence text, Gravity gravity, AnimType animType, long duration) {
            // A styled text is not Serializable, so the broadcast carries its plain text.
            this.text = text.toString();
            this.gravity = gravity;
            this.animType = animType;
            this.duration = duration;
        }

    }
}
