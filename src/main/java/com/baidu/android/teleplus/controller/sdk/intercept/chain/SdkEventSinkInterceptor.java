/*
 * Ends the interception chain by handing each value to the SDK listener by its kind. Key events,
 * touches wrapped by TouchInterceptor, and non-pointer motion events each go to their own
 * callback, and that callback's answer becomes the chain's result.
 */
package com.baidu.android.teleplus.controller.sdk.intercept.chain;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.sdk.intercept.IInputEventListener;

/**
 * The chain's last link: hands each event to the SDK listener and returns whether it consumed it.
 * A touch that no TouchInterceptor took, and every event while no listener is set, returns FALSE,
 * so that it goes on to the normal dispatch.
 */
public class SdkEventSinkInterceptor extends Interceptors.Interceptor {
    private IInputEventListener listener;

    public void setListener(IInputEventListener listener) {
        this.listener = listener;
    }

    @Override
    public Object process(Object value) {
        if (listener == null) {
            return Boolean.FALSE;
        }
        if (value instanceof KeyEvent) {
            return listener.onSDKKeyEvent((KeyEvent) value);
        }
        if (value instanceof TouchInterceptor.Touch) {
            return listener.onSDKTouchEvent(((TouchInterceptor.Touch) value).event);
        }
        // A pointer motion event reaches this point unwrapped only when no TouchInterceptor ran
        // before this link, and it falls through to FALSE.
        if (value instanceof MotionEvent
                && !((MotionEvent) value).isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            return listener.onSDKGenericMotionEvent((MotionEvent) value);
        }
        return Boolean.FALSE;
    }
}
