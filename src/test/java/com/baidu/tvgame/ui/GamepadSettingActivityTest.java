/*
 * Checks that keys remapped on a USB gamepad are reported remapped in the gamepad tester. The pad
 * is made visible twice: as a Robolectric input device, and as a folder under a temporary USB
 * devices directory whose idVendor and idProduct files match its ids, with SysBusUsbManager
 * pointed at that directory. With a feedback screen in front and its task reported on top, the
 * test polls until GamepadKeymapManager's mode reaches 1. The setting screen then records a
 * mapping through ten key presses, and the tester is checked. The finally block restores the
 * devices path and clears UsbStatusDetector's static instance and the shared gamepad list, so
 * later tests see no pad.
 */
package com.baidu.tvgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.teleplus.controller.sdk.intercept.UsbStatusDetector;
import com.baidu.android.teleplus.controller.sysbususb.SysBusUsbManager;
import com.baidu.tvgame.GamepadKeymapManager;
import com.baidu.tvgame.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GamepadSettingActivityTest {

    /**
     * A fresh directory for each test, deleted afterwards, used as the USB devices directory.
     */
    @Rule
    public TemporaryFolder usb = new TemporaryFolder();

    /**
     * The pad's vendor and product ids must agree with the hex text written to the USB folder:
     * 0x45e with "045e" and 0x28e with "028e".
     */
    private final InputDevice pad = new InputDevice.Builder().setId(7).setName("Pad").setVendorId(0x45e)
            .setProductId(0x28e).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();

    /** A key of the pad, down or up. */
    private void send(GamepadSettingActivity screen, int action, int keyCode) {
        // Both event times come from the uptime clock, and the device id ties the event to the
        // pad.
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0, pad.getId(), 0, 0, InputDevice.SOURCE_GAMEPAD);
        // Attaches the pad to the event through its shadow, so the event reports this device.
        shadowOf(event).setDevice(pad);
        // Each event goes straight to the activity's dispatchKeyEvent, and the looper is then
        // idled to run anything the handling posted.
        screen.dispatchKeyEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A full press, down then up, so handling that reacts on either edge sees it.
     */
    private void press(GamepadSettingActivity screen, int keyCode) {
        send(screen, KeyEvent.ACTION_DOWN, keyCode);
        send(screen, KeyEvent.ACTION_UP, keyCode);
    }

    @Test
    public void keysRemappedOnTheUsbPadShowRemappedInTheTester() throws Exception {
        // A USB gamepad: in the input devices and under the USB bus.
        File port = usb.newFolder("1-1");
        // Four hex digits each, matching the pad's vendor and product ids.
        Files.write(new File(port, "idVendor").toPath(), "045e".getBytes());
        Files.write(new File(port, "idProduct").toPath(), "028e".getBytes());
        // A static shared by every test, so it is restored in the finally block.
        SysBusUsbManager.devicesDir = usb.getRoot().getPath();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(pad);
        // A screen in front, its task on top, notices the pad within a poll of the USB bus.
        // Its task is on top before it starts, since the pad can be noticed while it starts.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The reported top activity is the feedback screen that is started next.
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(Collections.singletonList(task));
        ActivityController<FeedbackActivity> front = Robolectric.buildActivity(FeedbackActivity.class).setup();
        try {
            // Polls for at most 300 × 25 ms = 7.5 s of real time, idling the looper between sleeps
            // so results posted to it are handled.
            for (int i = 0; i < 300 && GamepadKeymapManager.getInstance().getMode() != 1; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, GamepadKeymapManager.getInstance().getMode());
            // The front screen is paused and stopped before the setting screen starts, as when one
            // activity replaces another.
            front.pause().stop();
            ActivityController<GamepadSettingActivity> controller = Robolectric.buildActivity(GamepadSettingActivity.class).setup();
            GamepadSettingActivity screen = controller.get();

            // Setting the keys: the picture asks for X, Y, A, B, L1, L2, R1, R2, SELECT and START in
            // turn; on this pad A is pressed for X and X for A.
            screen.findViewById(R.id.modify_keyboard).performClick();
            // Against the asked order X, Y, A, B and so on, entries 0 and 2 are swapped. The other
            // eight keys map to themselves.
            for (int key : new int[] { KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_X,
                    KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_L2,
                    KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_SELECT,
                    KeyEvent.KEYCODE_BUTTON_START }) {
                press(screen, key);
            }
            // After the tenth key, the keymap manager reports the pad's status as "setted".
            assertEquals("setted", GamepadKeymapManager.getInstance().getStatus(pad));
            // One second of looper time lets the delayed success note appear.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.keyset_succuss_toast).getVisibility());
            // Any key closes the success note: the tester again.
            press(screen, KeyEvent.KEYCODE_BUTTON_B);
            assertEquals("Press keys on the gamepad to try them.",
                    ((TextView) screen.findViewById(R.id.gamepad_tiptext)).getText().toString());

            // The pad's X now is A, the OK key: the OK label lights while it is held.
            send(screen, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X);
            // Only the down event was sent, so the label is checked while the key is still held.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.gamepad_ok_layout).getVisibility());
            assertTrue(screen.findViewById(R.id.gamepad_controller_ok_label).isSelected());
            // The setting screen is destroyed inside the try, so it is gone before the shared
            // state is reset.
            controller.pause().stop().destroy();
        } finally {
            front.destroy();
            SysBusUsbManager.devicesDir = "/sys/bus/usb/devices";
            // Clearing the detector's singleton by reflection lets the next test build a fresh one
            // against the restored path.
            ReflectionHelpers.setStaticField(UsbStatusDetector.class, "instance", null);
            // A static list that would otherwise carry this pad into the next test.
            BaseActivity.gamepadDevices.clear();
        }
    }
}
