/*
 * Runs the whole path from a phone over TCP to an activity's interceptor. Creating an
 * InputInterceptor starts TelePlusService, and a socket to the local TcpServer port plays the
 * phone, sending its key and joystick input as delimited VidMotion protobuf messages. A shared
 * listener turns every key and state event into text in seen, while attribute and gamepad-status
 * callbacks go into a second list. Because results arrive asynchronously, the test pumps the main
 * looper with awaitSize between steps. It then checks the order of both lists, the virtual
 * gamepad's JSON description and that no controller is left registered.
 */
package com.baidu.android.teleplus.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.driver.virtual.TcpServer;
import com.baidu.android.teleplus.controller.sdk.StateEvent;
import com.baidu.android.teleplus.controller.sdk.intercept.IAttributeListener;
import com.baidu.android.teleplus.controller.sdk.intercept.IGamepadStatusListener;
import com.baidu.android.teleplus.controller.sdk.intercept.IInputEventListener;
import com.baidu.android.teleplus.controller.sdk.intercept.InputInterceptor;
import com.baidu.android.teleplus.controller.service.DriverManager;
import com.baidu.android.teleplus.protocol.VidMotionProto;
import com.google.protobuf.MessageLite;

import java.io.OutputStream;
import java.net.Socket;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelePlusServiceTest {
    /**
     * Filled in arrival order by the listener's callbacks, e.g. "down 20 from 10001"; awaitSize
     * polls its size.
     */
    private final List<String> seen = new ArrayList<String>();

    private final IInputEventListener listener = new IInputEventListener() {
        @Override
        public boolean onSDKKeyEvent(KeyEvent event) {
            // Records action, key code and device id; returning true marks the key as consumed.
            seen.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode()
                    + " from " + event.getDeviceId());
            return true;
        }

        @Override
        public boolean onSDKGenericMotionEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSDKTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSDKStateEvent(StateEvent event) {
            // Per the expected list, a connect gives "state 1 of 10001" and a disconnect gives
            // "state 0 of 10001"; returning false leaves the state event unconsumed.
            seen.add("state " + event.getValue() + " of " + event.getControllerId());
            return false;
        }
    };

    @Before
    public void setUp() {
        // Asks Robolectric to bind the real service when the code binds one; tearDown clears it so
        // the property does not carry into other tests.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Runs the main looper until the list has n entries, for at most 10 s. */
    private static void awaitSize(List<?> list, int n) throws Exception {
        // Each pass sleeps 50 ms so the socket and service threads can work, then runs whatever
        // they posted to the main looper. On timeout it returns quietly, so a later assertion
        // reports the failure.
        for (long end = System.currentTimeMillis() + 10000; list.size() < n && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void send(OutputStream out, VidMotionProto.EV_CATEGORY category, MessageLite data)
            throws Exception {
        // Wraps the payload in a VidMotion envelope with device id "phone", version 1 and the
        // category, then writes it length-prefixed; flush pushes it onto the socket at once.
        VidMotionProto.VidMotion.newBuilder().setDeviceId("phone").setVersion(1).setCategory(category)
                .setData(data.toByteString()).build().writeDelimitedTo(out);
        out.flush();
    }

    @Test
    public void aPhonesKeysReachTheActivitysInterceptorAsGamepadKeys() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputInterceptor interceptor = new InputInterceptor(activity, listener);
        // With FLAG_DPAD_COMPAT set, the expected list has the hat-left motion arrive as key 21
        // (DPAD_LEFT), alongside the DPAD_DOWN (20) presses.
        interceptor.addFlag(InputInterceptor.FLAG_DPAD_COMPAT);
        final List<String> status = new ArrayList<String>();
        interceptor.setAttrListener(new IAttributeListener() {
            @Override
            public void onAttribute(String key, String value) {
                status.add(key + "=" + value);
            }
        });
        interceptor.setGamepadStatusListener(new IGamepadStatusListener() {
            @Override
            public void onGamepadStatusChange(boolean connected) {
                status.add(connected ? "pad arrived" : "pad left");
            }
        });
        // Creating the interceptor alone must have started TelePlusService.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(TelePlusService.class.getName(), started.getComponent().getClassName());
        // Waits for the first status entry, "ready=yes", before a phone connects.
        awaitSize(status, 1);

        String info;
        // Connecting to TcpServer.DEFAULT_PORT on loopback acts as a phone; the connection by
        // itself yields the first seen entry, state 1 for controller 10001.
        try (Socket phone = new Socket("127.0.0.1", TcpServer.DEFAULT_PORT)) {
            awaitSize(seen, 1);
            // Read while the phone is connected; the expected description has id 10001 and devId
            // -1.
            info = interceptor.getGamepadUtil().getVirtualGamepadInfo(10001);
            OutputStream out = phone.getOutputStream();
            // A down and then an up of DPAD_DOWN, expected as "down 20" and "up 20".
            for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
                send(out, VidMotionProto.EV_CATEGORY.KEY, VidMotionProto.KeyData.newBuilder()
                        .setKeycode(KeyEvent.KEYCODE_DPAD_DOWN).setAction(action).build());
            }
            // The hat pushed left.
            send(out, VidMotionProto.EV_CATEGORY.JOYSTICK, VidMotionProto.JoystickData.newBuilder()
                    .setAxis(MotionEvent.AXIS_HAT_X).setValue(-1).build());
            // Waits for both key events and the hat's key-down before the socket closes.
            awaitSize(seen, 4);
        }
        // Closing the socket drops the phone: the fifth seen entry is state 0 for 10001, and
        // status gains "pad left" as its third entry.
        awaitSize(seen, 5);
        awaitSize(status, 3);
        // finish followed by an idle lets queued main-looper work run before the checks, which
        // include DriverManager's controller count falling to 0.
        interceptor.finish();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[state 1 of 10001, down 20 from 10001, up 20 from 10001, down 21 from 10001,"
                + " state 0 of 10001]", seen.toString());
        assertEquals("[ready=yes, pad arrived, pad left]", status.toString());
        assertEquals("{\"id\":10001,\"name\":\"Virtual Gamepad\",\"devId\":-1}", info);
        assertEquals(0, DriverManager.getInstance().getControllerCount());
    }
}
