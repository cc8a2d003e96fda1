/*
 * Turns a gamepad's L2 and R2 key events into trigger motion events through
 * Interceptors.motionFrom and the two trigger descriptions; any value it makes no motion for
 * passes down the chain unchanged.
 */
package com.baidu.android.teleplus.controller.sdk.intercept.chain;

import android.view.MotionEvent;

/**
 * A gamepad's L2 and R2 buttons as the triggers: each BUTTON_L2 or BUTTON_R2 key event of a
 * gamepad is replaced by the trigger move (fully pulled, or released) it stands for.
 */
public class KeyInterceptor extends Interceptors.Interceptor {
    private final Interceptors.AxisKeys left = Interceptors.AxisKeys.leftTrigger();
    private final Interceptors.AxisKeys right = Interceptors.AxisKeys.rightTrigger();

    @Override
    public Object process(Object value) {
        MotionEvent motion = Interceptors.motionFrom(this, value, left, right);
        return motion != null ? motion : value;
    }
}
