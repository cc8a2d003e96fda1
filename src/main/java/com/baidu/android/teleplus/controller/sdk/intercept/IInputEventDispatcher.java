package com.baidu.android.teleplus.controller.sdk.intercept;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.sdk.StateEvent;

public interface IInputEventDispatcher {
    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchGenericMotionEvent(MotionEvent event);

    boolean dispatchTouchEvent(MotionEvent event);

    boolean dispatchStateEvent(StateEvent event);
}
