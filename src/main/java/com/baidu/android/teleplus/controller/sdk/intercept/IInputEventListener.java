package com.baidu.android.teleplus.controller.sdk.intercept;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.sdk.StateEvent;

/**
 * Receives the events that an {@link InputInterceptor} has translated; returning true consumes the
 * event.
 */
public interface IInputEventListener {
    boolean onSDKKeyEvent(KeyEvent event);

    boolean onSDKGenericMotionEvent(MotionEvent event);

    boolean onSDKTouchEvent(MotionEvent event);

    boolean onSDKStateEvent(StateEvent event);
}
