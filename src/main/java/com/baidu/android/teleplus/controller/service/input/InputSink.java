/*
 * Receives each InputEvent2 in two passes, one for its keys and one for its axes.
 */
package com.baidu.android.teleplus.controller.service.input;

/**
 * Where the controller service sends a controller's changed input.
 */
public abstract class InputSink {
    public abstract void dispatchKeyEvents(InputEvent2 event);

    public abstract void dispatchMotionEvents(InputEvent2 event);
}
