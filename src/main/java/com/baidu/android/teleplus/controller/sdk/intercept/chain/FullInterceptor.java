package com.baidu.android.teleplus.controller.sdk.intercept.chain;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The triggers and a gamepad's L2 and R2 buttons in both forms: a trigger move is followed by its
 * button keys, and a button key by its trigger move.
 */
public class FullInterceptor extends Interceptors.Interceptor {
    private final Interceptors.AxisKeys left = Interceptors.AxisKeys.leftTrigger();
    private final Interceptors.AxisKeys right = Interceptors.AxisKeys.rightTrigger();

    @Override
    public Object process(Object value) {
        MotionEvent motion = Interceptors.motionFrom(this, value, left, right);
        if (motion != null) {
            List<InputEvent> made = new ArrayList<InputEvent>();
            made.add(motion);
            return with(value, made);
        }
        return Interceptors.keysFrom(this, value, InputDevice.SOURCE_GAMEPAD, left, right);
    }
}
