/*
 * Checks under Robolectric that GamepadUtil reports a USB gamepad arriving and leaving. The test
 * builds a small sysfs tree in a temporary folder and points the static
 * SysBusUsbManager.devicesDir at it. It also adds an input device with the same vendor and product
 * ids to the shadow InputManager. The status listener appends each report to a list, and awaitSize
 * drives the main looper until the expected number of reports arrives.
 */
package com.baidu.android.teleplus.controller.sdk.intercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;

import com.baidu.android.teleplus.controller.sysbususb.SysBusUsbManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamepadUtilTest {
    @Rule
    public TemporaryFolder sysfs = new TemporaryFolder();

    /**
     * devicesDir is static, so its value is saved here and restored in tearDown to keep the
     * temporary path out of other tests.
     */
    private final String usbDir = SysBusUsbManager.devicesDir;

    @After
    public void tearDown() {
        SysBusUsbManager.devicesDir = usbDir;
    }

    private static void write(File dir, String name, String text) throws Exception {
        // Each value ends with a newline, as sysfs files do.
        Files.write(new File(dir, name).toPath(), (text + "\n").getBytes());
    }

    /** Runs the main looper until the list has n entries, for at most 15 s (polls are 5 s apart). */
    private static void awaitSize(List<?> list, int n) throws Exception {
        // Each pass sleeps 100 ms and then idles the main looper so that queued polls run. On
        // timeout it returns silently, and the assertion after it fails.
        for (long end = System.currentTimeMillis() + 15000; list.size() < n && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void reportsAUsbPadArrivingAndLeaving() throws Exception {
        // The pad as sysfs lists it, behind a hub that has no names, and as the input system does.
        File hub = sysfs.newFolder("1-1");
        write(hub, "idVendor", "05e3");
        write(hub, "idProduct", "0608");
        File usb = sysfs.newFolder("1-1.2");
        write(usb, "idVendor", "054c");
        write(usb, "idProduct", "05c4");
        write(usb, "manufacturer", "Sony");
        write(usb, "product", "Wireless Controller");
        SysBusUsbManager.devicesDir = sysfs.getRoot().getPath();
        InputDevice pad = new InputDevice.Builder().setId(9).setName("Sony Wireless Controller")
                .setVendorId(0x054c).setProductId(0x05c4)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        InputManager inputManager = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        shadowOf(inputManager).addInputDevice(pad);

        final List<Boolean> reports = new ArrayList<Boolean>();
        GamepadUtil gamepadUtil = new GamepadUtil(null);
        gamepadUtil.setGamepadStatusListener(new IGamepadStatusListener() {
            @Override
            public void onGamepadStatusChange(boolean connected) {
                reports.add(connected);
            }
        });
        try {
            awaitSize(reports, 1);
            assertEquals("[true]", reports.toString());
            assertTrue(gamepadUtil.getUsbGamepadList().contains(pad));

            // Removing device 9 must give a second report, false.
            shadowOf(inputManager).removeInputDevice(9);
            awaitSize(reports, 2);
            assertEquals("[true, false]", reports.toString());
        } finally {
            // The listener is unset whether or not the assertions pass, so nothing more reaches
            // the list.
            gamepadUtil.setGamepadStatusListener(null);
        }
    }
}
