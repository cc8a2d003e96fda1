package com.baidu.android.teleplus.controller.sdk;

/**
 * Receives what the controller service reports to a {@link ControllerClient}.
 */
public interface SdkEventListener {
    void onProperty(int prop, String value);

    void onKeyEvent(ControllerKeyEvent event);

    void onMotionEvent(ControllerMotionEvent event);

    void onStateEvent(StateEvent event);
}
