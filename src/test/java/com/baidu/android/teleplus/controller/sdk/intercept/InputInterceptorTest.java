/*
 * Tests under Robolectric how InputInterceptor turns, remaps and forwards gamepad events. Each
 * test dispatches events it builds and compares the order of what the listener saw, kept in seen.
 * setUp makes a new interceptor for each test and tearDown finishes it. The listener consumes keys
 * but not motions, so a motion dispatch that returns true shows the interceptor itself handled the
 * event.
 */
package com.baidu.android.teleplus.controller.sdk.intercept;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.sdk.ControllerClient;
import com.baidu.android.teleplus.controller.sdk.StateEvent;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputInterceptorTest {
    /** Key events as "down CODE" (DPAD_DOWN 20, LEFT 21, RIGHT 22; BUTTON_A 96, B 97, X 99, L2 104, R2 105). */
    private final List<String> seen = new ArrayList<String>();
    private InputInterceptor interceptor;
    /** A copy of the last motion or touch event that reached the listener. */
    private MotionEvent lastMotion;

    /**
     * Keys are answered true and motions and touches false.
     */
    private final IInputEventListener listener = new IInputEventListener() {
        @Override
        public boolean onSDKKeyEvent(KeyEvent event) {
            seen.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
            return true;
        }

        @Override
        public boolean onSDKGenericMotionEvent(MotionEvent event) {
            seen.add("motion");
            // MotionEvent.obtain copies the event so the assertions can read it after dispatch
            // returns.
            lastMotion = MotionEvent.obtain(event);
            return false;
        }

        @Override
        public boolean onSDKTouchEvent(MotionEvent event) {
            seen.add("touch");
            lastMotion = MotionEvent.obtain(event);
            return false;
        }

        @Override
        public boolean onSDKStateEvent(StateEvent event) {
            return false;
        }
    };

    @Before
    public void setUp() {
        interceptor = new InputInterceptor(RuntimeEnvironment.getApplication(), listener);
    }

    @After
    public void tearDown() {
        interceptor.finish();
    }

    /**
     * A single-pointer move from a joystick source with one axis set and every other axis at zero.
     */
    private static MotionEvent joystick(int deviceId, int axis, float value) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(axis, value);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] { new MotionEvent.PointerProperties() },
                new MotionEvent.PointerCoords[] { coords }, 0, 0, 1f, 1f, deviceId, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
    }

    /**
     * A gamepad key with no repeat count, meta state or scan code.
     */
    private static KeyEvent key(int deviceId, int action, int code) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, code, 0, 0, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }

    @Test
    public void dpadCompatTurnsHatAndStickMovesIntoDpadKeys() {
        interceptor.addFlag(InputInterceptor.FLAG_DPAD_COMPAT);

        // This returns true even though the listener answers false for motions.
        assertEquals(true, interceptor.dispatchGenericMotionEvent(joystick(7, MotionEvent.AXIS_HAT_X, -1f)));
        interceptor.dispatchGenericMotionEvent(joystick(7, MotionEvent.AXIS_HAT_X, 0f));
        interceptor.dispatchGenericMotionEvent(joystick(7, MotionEvent.AXIS_Y, 0.9f));
        interceptor.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        // The listener sees each motion before the key made from it. HAT_X -1 gives down 21 and
        // HAT_X 0 gives up 21. Y at 0.9 gives down 20. A DPAD_RIGHT key from the pad passes as
        // down 22, followed by a motion.
        assertEquals("[motion, down 21, motion, up 21, motion, down 20, down 22, motion]", seen.toString());
    }

    @Test
    public void defaultFlagsKeepTheHatAsAxesAndGiveTriggersAsL2R2() {
        // Without flags the hat stays a motion, and the result is the listener's false.
        assertEquals(false, interceptor.dispatchGenericMotionEvent(joystick(7, MotionEvent.AXIS_HAT_X, 1f)));
        interceptor.dispatchGenericMotionEvent(joystick(7, MotionEvent.AXIS_LTRIGGER, 1f));
        interceptor.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R2));

        // LTRIGGER at 1 gives a motion followed by down 104 (L2). An R2 key gives down 105
        // followed by a motion.
        assertEquals("[motion, motion, down 104, down 105, motion]", seen.toString());
    }

    @Test
    public void eventsGoOnToTheNormalDispatchWithoutAListener() {
        interceptor.setInputEventListener(null);

        // With no listener the result is false, so the normal dispatch goes on.
        assertEquals(false, interceptor.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
    }

    @Test
    public void appliesTheKeyMapThatTheGamepadSettingsSave() {
        // A pad that the system knows, and the map that the gamepad settings screen saves for it:
        // "scan" is the key the pad sends, "key" the one it stands for.
        InputDevice pad = new InputDevice.Builder().setId(42).setName("Pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        RuntimeEnvironment.getApplication().getSharedPreferences("keymap_config_file", Context.MODE_PRIVATE).edit()
                .putString("keymap", "{\"version\":1,\"platform\":\"generic\",\"descriptor\":true,"
                        + "\"config\":[{\"name\":\"Pad\",\"type\":0,\"keymaps\":["
                        + "{\"scan\":99,\"key\":\"KEYCODE_BUTTON_A\"},"
                        + "{\"scan\":96,\"key\":\"KEYCODE_BUTTON_X\"}]}]}").commit();
        // The map is reloaded after the commit so that the interceptor reads the map just saved.
        interceptor.reloadCustomKeymap();

        for (int code : new int[] { KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_B }) {
            KeyEvent event = key(42, KeyEvent.ACTION_DOWN, code);
            // The device named "Pad" matches the "name" in the saved map.
            shadowOf(event).setDevice(pad);
            interceptor.dispatchKeyEvent(event);
        }
        // A virtual gamepad's keys are not remapped.
        KeyEvent virtual = key(10001, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X);
        shadowOf(virtual).setDevice(pad);
        interceptor.dispatchKeyEvent(virtual);

        // BUTTON_X is 99, matching "scan":99, so it arrives as BUTTON_A, 96. BUTTON_B, 97, is not
        // in the map and passes unchanged. The key from device 10001 stays 99 even though it
        // reports the same device.
        assertEquals("[down 96, down 97, down 99]", seen.toString());
    }

    @Test
    public void remapsThePadAxesThatTheInputConfigNames() throws Exception {
        // The config's pad gives its right stick's X on Z, from 0 to 255 and the wrong way round.
        Files.write(RuntimeEnvironment.getApplication().getFileStreamPath("config.json").toPath(),
                ("{\"version\":1,\"config\":[{\"name\":\"Pad\",\"axismaps\":[{\"axis\":\"AXIS_RX\","
                        + "\"fake\":\"AXIS_Z\",\"invert\":true,\"range\":{\"fake\":[0,255],\"mapto\":[-1,1]}}]}]}")
                        .getBytes());
        Field config = Class.forName(ConfigManager.class.getName() + "$InstanceHolder").getDeclaredField("instance");
        config.setAccessible(true);
        // The holder's static instance is set to null here and again in finally, so that no
        // ConfigManager from another test is held across this one.
        config.set(null, null);
        // The touchscreen source lets the same pad also send the touch event below.
        InputDevice pad = new InputDevice.Builder().setId(42).setName("Pad").setSources(InputDevice.SOURCE_GAMEPAD
                | InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_TOUCHSCREEN).build();
        MotionEvent stick = joystick(42, MotionEvent.AXIS_Z, 64f);
        shadowOf(stick).setDevice(pad);
        try {
            assertEquals(true, ConfigManager.getInstance().isSupportedEvent(stick));
            interceptor.dispatchGenericMotionEvent(stick);
            // Mapping 64 from 0..255 to -1..1 gives -1 + 2 * 64 / 255 = -0.498, and the inversion
            // makes it 0.498.
            assertEquals(0.498f, lastMotion.getAxisValue(MotionEvent.AXIS_RX), 0.001f);

            // Two fingers on the pad's touch surface.
            MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                fingers[i] = new MotionEvent.PointerProperties();
                fingers[i].id = i;
                coords[i] = new MotionEvent.PointerCoords();
                // The two fingers sit at x 0 and x 100.
                coords[i].x = 100 * i;
            }
            long now = SystemClock.uptimeMillis();
            MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, fingers, coords, 0, 0, 1f, 1f,
                    42, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            shadowOf(touch).setDevice(pad);
            interceptor.dispatchTouchEvent(touch);
            // The config maps no touch axis, so the second finger's x still reads 100 after the
            // interceptor.
            assertEquals(100f, lastMotion.getX(1), 0f);
        } finally {
            config.set(null, null);
        }
        // Both events reach the listener, the motion before the touch.
        assertEquals("[motion, touch]", seen.toString());
    }

    @Test
    public void theClientGivesTheCallersDefaultUntilTheServiceIsBound() {
        ControllerClient client = new ControllerClient(RuntimeEnvironment.getApplication());

        // No service is bound at this point, so the caller's default of 7 comes back.
        assertEquals(7, client.getIntProp(0, 7));
        client.onDestroy();
    }
}
