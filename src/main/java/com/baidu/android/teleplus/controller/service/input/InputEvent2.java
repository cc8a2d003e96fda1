/*
 * Collects one controller report for an InputSink. Keys are stored as {keyCode, action} pairs.
 * Axes and their normalized values sit in parallel lists with matching indexes, next to the report
 * time and the unchanged flag that ListenerInputSink checks before sending motion.
 */
package com.baidu.android.teleplus.controller.service.input;

import java.util.ArrayList;
import java.util.List;

/**
 * What changed in one input report of a controller: the keys whose action changed, and every axis
 * with its normalized value.
 */
public class InputEvent2 {
    long time;
    final List<int[]> keys = new ArrayList<int[]>();
    final List<Integer> axes = new ArrayList<Integer>();
    final List<Float> values = new ArrayList<Float>();
    boolean axesUnchanged;

    public void setTime(long time) {
        this.time = time;
    }

    public void addKey(int keyCode, int action) {
        keys.add(new int[] { keyCode, action });
    }

    public void addAxis(int axis, int raw, float normalized) {
        axes.add(axis);
        values.add(normalized);
    }

    /**
     * No axis moved since the last report.
     */
    public void markUnchanged() {
        axesUnchanged = true;
    }
}
