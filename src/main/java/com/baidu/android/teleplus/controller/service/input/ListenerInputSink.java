/*
 * Turns an InputEvent2 into ControllerKeyEvent and ControllerMotionEvent objects for one client's
 * IControllerListener, each stamped with the report time and this sink's controller id.
 */
package com.baidu.android.teleplus.controller.service.input;

import android.os.RemoteException;

import com.baidu.android.teleplus.controller.sdk.ControllerKeyEvent;
import com.baidu.android.teleplus.controller.sdk.ControllerMotionEvent;
import com.baidu.android.teleplus.controller.sdk.IControllerListener;

/**
 * Sends a controller's input to one client: a key event per changed key, and one motion event with
 * all axes when any moved.
 */
public class ListenerInputSink extends InputSink {
    private final int controllerId;
    private final IControllerListener listener;

    public ListenerInputSink(int controllerId, IControllerListener listener) {
        this.controllerId = controllerId;
        this.listener = listener;
    }

    @Override
    public void dispatchKeyEvents(InputEvent2 event) {
        try {
            for (int[] key : event.keys) {
                // Each stored pair is {keyCode, action}, and the constructor takes the action
                // first, then the key code; a RemoteException stops the remaining keys of this
                // report.
                listener.onKeyEvent(new ControllerKeyEvent(event.time, controllerId, key[1], key[0]));
            }
        } catch (RemoteException e) {
            // the client is gone; its death link unregisters it
        }
    }

    @Override
    public void dispatchMotionEvents(InputEvent2 event) {
        // Nothing is sent when no axis moved or the report carried no axes.
        if (event.axesUnchanged || event.axes.isEmpty()) {
            return;
        }
        // The parallel lists are copied into arrays in the same order, so axes[i] keeps its value
        // in values[i].
        int[] axes = new int[event.axes.size()];
        float[] values = new float[axes.length];
        for (int i = 0; i < axes.length; i++) {
            axes[i] = event.axes.get(i);
            values[i] = event.values.get(i);
        }
        try {
            listener.onMotionEvent(new ControllerMotionEvent(event.time, controllerId, axes, values, 1f, 1f));
        } catch (RemoteException e) {
            // the client is gone; its death link unregisters it
        }
    }
}
