package com.baidu.android.teleplus.controller.sdk.intercept.chain;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The hat and a gamepad's DPAD keys in both forms: a hat move is followed by its DPAD keys, and a
 * gamepad's DPAD key by its hat move.
 */
public class DpadHatInterceptor extends Interceptors.Interceptor {
    private final Interceptors.AxisKeys hatX = Interceptors.AxisKeys.hatX();
    private final Interceptors.AxisKeys hatY = Interceptors.AxisKeys.hatY();

    @Override
    public Object process(Object value) {
        MotionEvent motion = Interceptors.motionFrom(this, value, hatX, hatY);
        if (motion != null) {
            List<InputEvent> made = new ArrayList<InputEvent>();
            made.add(motion);
            return with(value, made);
        }
        return Interceptors.keysFrom(this, value, InputDevice.SOURCE_DPAD, hatX, hatY);
    }
}
