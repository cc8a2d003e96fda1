/*
 * Adds BUTTON_L2 and BUTTON_R2 key events after trigger motion, through Interceptors.keysFrom with
 * the gamepad source and the two trigger descriptions; whatever keysFrom returns is passed down
 * the chain.
 */
package com.baidu.android.teleplus.controller.sdk.intercept.chain;

import android.view.InputDevice;

/**
 * The triggers also as the L2 and R2 buttons: a trigger pulled past half way is followed by the
 * BUTTON_L2 or BUTTON_R2 key events it gives.
 */
public class L2R2Interceptor extends Interceptors.Interceptor {
    private final Interceptors.AxisKeys left = Interceptors.AxisKeys.leftTrigger();
    private final Interceptors.AxisKeys right = Interceptors.AxisKeys.rightTrigger();

    @Override
    public Object process(Object value) {
        return Interceptors.keysFrom(this, value, InputDevice.SOURCE_GAMEPAD, left, right);
    }
}
