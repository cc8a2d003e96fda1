package com.baidu.android.teleplus.controller.sdk.intercept;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.sdk.StateEvent;

/**
 * Offers each event to the listener that is set first; what it leaves (or all, when none is set)
 * goes to the fallback.
 */
public class InputListenerAdapter implements IInputEventListener {
    private final IInputEventListener fallback;
    private IInputEventListener listener;

    public InputListenerAdapter(IInputEventListener fallback) {
        this.fallback = fallback;
    }

    public void setListener(IInputEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onSDKKeyEvent(KeyEvent event) {
        return listener != null && listener.onSDKKeyEvent(event) || fallback.onSDKKeyEvent(event);
    }

    @Override
    public boolean onSDKGenericMotionEvent(MotionEvent event) {
        return listener != null && listener.onSDKGenericMotionEvent(event)
                || fallback.onSDKGenericMotionEvent(event);
    }

    @Override
    public boolean onSDKTouchEvent(MotionEvent event) {
        return listener != null && listener.onSDKTouchEvent(event) || fallback.onSDKTouchEvent(event);
    }

    @Override
    public boolean onSDKStateEvent(StateEvent event) {
        return listener != null && listener.onSDKStateEvent(event) || fallback.onSDKStateEvent(event);
    }
}
