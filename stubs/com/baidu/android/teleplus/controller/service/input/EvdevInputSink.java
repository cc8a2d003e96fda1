package com.baidu.android.teleplus.controller.service.input;

import com.baidu.android.teleplus.controller.driver.impl.EvdevDriver;

/**
 * Stand-in for the sink that writes a controller's input into its uinput device. With no uinput
 * device there is nothing to write to.
 */
public class EvdevInputSink extends InputSink {
    public EvdevInputSink(EvdevDriver device) {
    }

    @Override
    public void dispatchKeyEvents(InputEvent2 event) {
    }

    @Override
    public void dispatchMotionEvents(InputEvent2 event) {
    }
}
