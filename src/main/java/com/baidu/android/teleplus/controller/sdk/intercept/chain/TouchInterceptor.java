/*
 * Wraps pointer motion events in Touch so that SdkEventSinkInterceptor sends them to the
 * listener's touch callback; every other value passes on unchanged.
 */
package com.baidu.android.teleplus.controller.sdk.intercept.chain;

import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * Takes touch (pointer) events for the SDK listener; without this link they go on to the normal
 * dispatch.
 */
public class TouchInterceptor extends Interceptors.Interceptor {

    /**
     * A touch that the chain took, handed to the listener's onSDKTouchEvent.
     */
    public static class Touch {
        final MotionEvent event;

        Touch(MotionEvent event) {
            this.event = event;
        }
    }

    @Override
    public Object process(Object value) {
        // The Touch wrapper is what marks the event as taken; a bare pointer event gets FALSE at
        // the sink.
        if (value instanceof MotionEvent
                && ((MotionEvent) value).isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            return new Touch((MotionEvent) value);
        }
        return value;
    }
}
