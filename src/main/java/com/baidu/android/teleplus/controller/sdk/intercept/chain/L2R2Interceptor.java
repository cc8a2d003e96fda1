package com.baidu.android.teleplus.controller.sdk.intercept.chain;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The triggers also as the L2 and R2 buttons: a trigger pulled past half way is followed by the
 * BUTTON_L2 or BUTTON_R2 key events it gives.
 */
public class L2R2Interceptor extends Interceptors.InterceptorChain {
    private final Interceptors.AxisKeys left = new Interceptors.AxisKeys(0, KeyEvent.KEYCODE_BUTTON_L2,
            MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_BRAKE);
    private final Interceptors.AxisKeys right = new Interceptors.AxisKeys(0, KeyEvent.KEYCODE_BUTTON_R2,
            MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_GAS);

    @Override
    public Object process(Object value) {
        return Interceptors.keysFrom(this, value, InputDevice.SOURCE_GAMEPAD, left, right);
    }
}
