package com.baidu.android.teleplus.controller.sdk.intercept.chain;

import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The link type of an interceptor chain, and the conversions between axes and keys that the
 * interceptors share.
 */
public class Interceptors {

    /**
     * One link of an {@link com.baidu.android.teleplus.controller.sdk.intercept.chain.InterceptorChain}.
     * process returns the value for the next link: the same or another event, null to stop, or an
     * array of the event followed by the events made from it.
     */
    public abstract static class Interceptor {
        List<Runnable> posted;

        public abstract Object process(Object value);

        /**
         * Runs the task once the current dispatch has gone through the whole chain.
         */
        protected void post(Runnable task) {
            if (posted != null) {
                posted.add(task);
            } else {
                task.run();
            }
        }

        /**
         * The value followed by the events made from it, or the value alone when none were made.
         */
        protected Object with(Object value, List<InputEvent> made) {
            if (made.isEmpty()) {
                return value;
            }
            made.add(0, (InputEvent) value);
            return made.toArray(new InputEvent[made.size()]);
        }

        /**
         * Recycles a made MotionEvent once the dispatch is done.
         */
        protected MotionEvent recycleLater(final MotionEvent event) {
            post(new Runnable() {
                @Override
                public void run() {
                    event.recycle();
                }
            });
            return event;
        }
    }

    public static boolean isGamepadKey(Object value) {
        if (!(value instanceof KeyEvent)) {
            return false;
        }
        int source = ((KeyEvent) value).getSource();
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    public static boolean isJoystickMotion(Object value) {
        return value instanceof MotionEvent
                && ((MotionEvent) value).isFromSource(InputDevice.SOURCE_CLASS_JOYSTICK);
    }

    /**
     * One direction pad or pair of buttons on an axis: the axis past half way to one side holds
     * down that side's key (0 for none). The last side seen is kept per device, so a move gives
     * the key's down and up once each.
     */
    public static class AxisKeys {
        private final int[] axes;
        private final int negativeKey;
        private final int positiveKey;
        private final SparseIntArray sides = new SparseIntArray();

        /** The hat's left/right and up/down as the DPAD keys. */
        static AxisKeys hatX() {
            return new AxisKeys(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, MotionEvent.AXIS_HAT_X);
        }

        static AxisKeys hatY() {
            return new AxisKeys(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN, MotionEvent.AXIS_HAT_Y);
        }

        /** The left and right triggers as L2 and R2. */
        static AxisKeys leftTrigger() {
            return new AxisKeys(0, KeyEvent.KEYCODE_BUTTON_L2, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_BRAKE);
        }

        static AxisKeys rightTrigger() {
            return new AxisKeys(0, KeyEvent.KEYCODE_BUTTON_R2, MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_GAS);
        }

        public AxisKeys(int negativeKey, int positiveKey, int... axes) {
            this.axes = axes;
            this.negativeKey = negativeKey;
            this.positiveKey = positiveKey;
        }

        private int sideOf(MotionEvent event) {
            float value = 0;
            for (int axis : axes) {
                float v = event.getAxisValue(axis);
                if (Math.abs(v) > Math.abs(value)) {
                    value = v;
                }
            }
            return value >= 0.5f ? 1 : value <= -0.5f ? -1 : 0;
        }

        private int keyOf(int side) {
            return side < 0 ? negativeKey : side > 0 ? positiveKey : 0;
        }

        /**
         * Adds to out the key events of this axis's move in the event.
         */
        public void toKeys(MotionEvent event, int source, List<InputEvent> out) {
            int side = sideOf(event);
            int old = sides.get(event.getDeviceId());
            if (side == old) {
                return;
            }
            sides.put(event.getDeviceId(), side);
            long time = event.getEventTime();
            if (keyOf(old) != 0) {
                out.add(new KeyEvent(time, time, KeyEvent.ACTION_UP, keyOf(old), 0, 0,
                        event.getDeviceId(), 0, 0, source));
            }
            if (keyOf(side) != 0) {
                out.add(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyOf(side), 0, 0,
                        event.getDeviceId(), 0, 0, source));
            }
        }

        /**
         * The axis move of one of this pair's keys (full on its side while down, 0 once up), or
         * null for another key.
         */
        public MotionEvent toMotion(KeyEvent event) {
            int code = event.getKeyCode();
            if (code == 0 || code != negativeKey && code != positiveKey) {
                return null;
            }
            int side = event.getAction() != KeyEvent.ACTION_DOWN ? 0 : code == negativeKey ? -1 : 1;
            sides.put(event.getDeviceId(), side);
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            for (int axis : axes) {
                coords.setAxisValue(axis, side);
            }
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            return MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                    MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { properties },
                    new MotionEvent.PointerCoords[] { coords }, 0, 0, 1f, 1f, event.getDeviceId(), 0,
                    InputDevice.SOURCE_JOYSTICK, 0);
        }
    }

    /**
     * The keys that the axes' moves in a joystick event give, after the event itself.
     */
    static Object keysFrom(Interceptor link, Object value, int source, AxisKeys... pads) {
        if (!isJoystickMotion(value)) {
            return value;
        }
        List<InputEvent> made = new ArrayList<InputEvent>();
        for (AxisKeys pad : pads) {
            pad.toKeys((MotionEvent) value, source, made);
        }
        return link.with(value, made);
    }

    /**
     * The axis move that a gamepad key gives, or null when no pad has that key.
     */
    static MotionEvent motionFrom(Interceptor link, Object value, AxisKeys... pads) {
        if (!isGamepadKey(value)) {
            return null;
        }
        for (AxisKeys pad : pads) {
            MotionEvent motion = pad.toMotion((KeyEvent) value);
            if (motion != null) {
                return link.recycleLater(motion);
            }
        }
        return null;
    }
}
