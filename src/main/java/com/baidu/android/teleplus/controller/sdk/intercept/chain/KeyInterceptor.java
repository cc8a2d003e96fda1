package com.baidu.android.teleplus.controller.sdk.intercept.chain;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A gamepad's L2 and R2 buttons as the triggers: each BUTTON_L2 or BUTTON_R2 key event of a
 * gamepad is replaced by the trigger move (fully pulled, or released) it stands for.
 */
public class KeyInterceptor extends Interceptors.InterceptorChain {
    private final Interceptors.AxisKeys left = new Interceptors.AxisKeys(0, KeyEvent.KEYCODE_BUTTON_L2,
            MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_BRAKE);
    private final Interceptors.AxisKeys right = new Interceptors.AxisKeys(0, KeyEvent.KEYCODE_BUTTON_R2,
            MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_GAS);

    @Override
    public Object process(Object value) {
        MotionEvent motion = Interceptors.motionFrom(this, value, left, right);
        return motion != null ? motion : value;
    }
}
