/*
 * Key events are rewritten from a per-device keymap indexed by scan code, or else from the
 * built-in table keyed by key code. Motion events are copied with their axes moved and scaled.
 * ConfigManager supplies the device key, both maps and the supported-event test, and a single
 * shared instance serves every caller.
 */
package com.baidu.android.teleplus.controller.sdk.intercept.translator;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.sdk.intercept.ConfigManager;
import com.baidu.android.teleplus.controller.sdk.intercept.InputConfigManager;
import com.baidu.android.teleplus.debug.LogEx;

/**
 * Events that ConfigManager reports as unsupported return null, which ends the chain. Other key
 * events are remapped. Motion events have their axes remapped from the device's axis map.
 */
public class DeviceEventTranslator implements EventTranslator {
    /**
     * Fallback when the device has no keymap: generic buttons 1 to 12 become named gamepad
     * buttons.
     */
    private SparseIntArray keyCodeMap = new SparseIntArray(10);

    private DeviceEventTranslator() {
        keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_1, KeyEvent.KEYCODE_BUTTON_Y);
        keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_2, KeyEvent.KEYCODE_BUTTON_B);
        keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_3, KeyEvent.KEYCODE_BUTTON_A);
        keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_4, KeyEvent.KEYCODE_BUTTON_X);
        keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_5, KeyEvent.KEYCODE_BUTTON_L1);
        keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_6, KeyEvent.KEYCODE_BUTTON_R1);
        keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_7, KeyEvent.KEYCODE_BUTTON_L2);
        keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_8, KeyEvent.KEYCODE_BUTTON_R2);
        keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_9, KeyEvent.KEYCODE_BUTTON_SELECT);
        keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_10, KeyEvent.KEYCODE_BUTTON_START);
        keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_11, KeyEvent.KEYCODE_BUTTON_THUMBL);
        keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_12, KeyEvent.KEYCODE_BUTTON_THUMBR);
    }

    @Override
    public void reset() {
    }

    /**
     * Lazily creates the one shared instance under a lock on InstanceHolder.
     */
    public static EventTranslator getInstance() {
        if (InstanceHolder.INSTANCE == null) {
            synchronized (InstanceHolder.class) {
                if (InstanceHolder.INSTANCE == null) {
                    InstanceHolder.INSTANCE = new DeviceEventTranslator();
                }
            }

        }
        return InstanceHolder.INSTANCE;
    }

    @SuppressLint("Recycle")
    private MotionEvent remapAxes(MotionEvent event) {
        // With no axis map the same event is returned, so the chain sees no new event to recycle.
        SparseArray axisMaps = findAxisMap(event);
        if (axisMaps == null || axisMaps.size() == 0)
            return event;
        int pointerCount = event.getPointerCount();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerCount];
        MotionEvent.PointerCoords[] pointers = new MotionEvent.PointerCoords[pointerCount];
        // Every pointer has its axes remapped alike.
        for (int p = 0; p < pointerCount; p++) {
            MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
            event.getPointerCoords(p, pointerCoords);

            // The copy is written while the untouched original supplies source values, so a map
            // that swaps two axes reads both before either is overwritten.
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords(pointerCoords);
            int size = axisMaps.size();
            // Every source axis is zeroed first, so an axis moved elsewhere and not itself a
            // target ends at 0.
            for (int i = 0; i < size; i++) {
                coords.setAxisValue(axisMaps.keyAt(i), 0f);
            }
            for (int i = 0; i < size; i++) {
                int axis = axisMaps.keyAt(i);
                InputConfigManager.AxisMap axisMap = (InputConfigManager.AxisMap) axisMaps.valueAt(i);
                int fakeAxis = axisMap.fakeAxis;
                assert axis == axisMap.axis;
                float v = pointerCoords.getAxisValue(axis);
                InputConfigManager.AxisRange range = axisMap.range;
                // Inversion mirrors the value within its raw range (around 0 without a range), so
                // it stays in range once scaled.
                if (axisMap.invert) v = range != null ? (float) (range.min + range.max - v) : -v;
                // Linear rescale from [min,max] to [mapMin,mapMax]: with min 0, max 255, mapMin
                // -1, mapMax 1 and v 51, offset is 51/255*2 = 0.4 and v becomes -0.6.
                if (range != null) {
                    double rawRange = range.max - range.min;
                    double mapRange = range.mapMax - range.mapMin;
                    double offset = (v - range.min) / rawRange * mapRange;
                    v = (float) (range.mapMin + offset);
                }
                coords.setAxisValue(fakeAxis, v);
            }
            pointers[p] = coords;
            properties[p] = new MotionEvent.PointerProperties();
            event.getPointerProperties(p, properties[p]);
        }
        // The new event keeps the original timing, action, device and source but carries the
        // remapped coordinates.
        event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                event.getAction(), pointerCount, properties, pointers,
                event.getMetaState(), event.getButtonState(),
                event.getXPrecision(), event.getYPrecision(),
                event.getDeviceId(), event.getEdgeFlags(), event.getSource(),
                event.getFlags());
        LogEx.d("sdk", "===>" + event.toString());
        logAxes(event);
        return event;
    }

    private SparseIntArray findKeyMap(InputEvent event) {
        InputDevice inputDevice = event.getDevice();
        SparseIntArray keymap = null;
        if (inputDevice != null) {
            String id = ConfigManager.getInstance().getDeviceKey(inputDevice);
            keymap = ConfigManager.getInstance().parseKeyMap(id);
        }
        return keymap;
    }

    private static void logAxes(MotionEvent event) {
        // Logs only axes with magnitude above 0.01, from axis 0 up to AXIS_GENERIC_16.
        for (int axis = 0; axis <= MotionEvent.AXIS_GENERIC_16; axis++) {
            float value = event.getAxisValue(axis);
            if (Math.abs(value) > 0.01f) {
                LogEx.e("sdk", axis + "|" + MotionEvent.axisToString(axis) + ":" + value);
            }
        }
    }

    private SparseArray findAxisMap(InputEvent event) {
        InputDevice inputDevice = event.getDevice();
        SparseArray axisMap = null;
        if (inputDevice != null) {
            String id = ConfigManager.getInstance().getDeviceKey(inputDevice);
            axisMap = ConfigManager.getInstance().parseAxisMap(id);
        }
        return axisMap;
    }

    @Override
    public InputEvent translate(InputEvent event) {
        LogEx.d("sdk", event.toString());
        if (!ConfigManager.getInstance().isSupportedEvent(event)) {
            return null;
        }
        if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            SparseIntArray keymap = findKeyMap(event);
            int scanCode = keyEvent.getScanCode();
            int keyCode = keyEvent.getKeyCode();
            // A missing entry in either map yields 0.
            int code = keymap != null ? keymap.get(scanCode) : keyCodeMap.get(keyCode);
            // A result of 0 or an unchanged code returns the same event, so nothing is copied.
            if (code == 0 || keyCode == code) {
                return keyEvent;
            }
            // Only the key code changes; scan code and the other fields are carried over.
            keyEvent = new KeyEvent(
                    keyEvent.getDownTime(),
                    keyEvent.getEventTime(),
                    keyEvent.getAction(),
                    code,
                    keyEvent.getRepeatCount(),
                    keyEvent.getMetaState(),
                    keyEvent.getDeviceId(),
                    keyEvent.getScanCode(),
                    keyEvent.getFlags(),
                    keyEvent.getSource()
            );
            LogEx.d("sdk", "===>" + keyEvent.toString());
            return keyEvent;

        } else if (event instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent) event;
            logAxes(motionEvent);
            event = remapAxes(motionEvent);
        }
        return event;
    }

    private static class InstanceHolder {
        /**
         * Starts null and is filled once by getInstance.
         */
        private static DeviceEventTranslator INSTANCE = null;
    }

}
