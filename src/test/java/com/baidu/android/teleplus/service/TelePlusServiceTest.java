package com.baidu.android.teleplus.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.driver.virtual.VirtualDriver;
import com.baidu.android.teleplus.controller.sdk.ControllerProp;
import com.baidu.android.teleplus.controller.sdk.StateEvent;
import com.baidu.android.teleplus.controller.sdk.intercept.IAttributeListener;
import com.baidu.android.teleplus.controller.sdk.intercept.IGamepadStatusListener;
import com.baidu.android.teleplus.controller.sdk.intercept.IInputEventListener;
import com.baidu.android.teleplus.controller.sdk.intercept.InputInterceptor;
import com.baidu.android.teleplus.controller.service.DriverManager;
import com.baidu.android.teleplus.protocol.VidMotionProto;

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
    private final List<String> seen = new ArrayList<String>();

    private final IInputEventListener listener = new IInputEventListener() {
        @Override
        public boolean onSDKKeyEvent(KeyEvent event) {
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
            seen.add("state " + event.getValue() + " of " + event.getControllerId());
            return false;
        }
    };

    @Before
    public void setUp() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static VidMotionProto.VidMotion frame(VidMotionProto.EV_CATEGORY category,
            com.google.protobuf.MessageLite data) {
        return VidMotionProto.VidMotion.newBuilder().setDeviceId("phone").setVersion(1)
                .setCategory(category).setData(data.toByteString()).build();
    }

    @Test
    public void aDriversKeysReachTheActivitysInterceptorAsGamepadKeys() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputInterceptor interceptor = new InputInterceptor(activity, listener);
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
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(TelePlusService.class.getName(), started.getComponent().getClassName());
        idle();

        VirtualDriver driver = new VirtualDriver();
        driver.init(activity, null, null);
        DriverManager.getInstance().loadDriver(driver);
        driver.start();
        driver.dispatchMotion(frame(VidMotionProto.EV_CATEGORY.KEY, VidMotionProto.KeyData.newBuilder()
                .setKeycode(KeyEvent.KEYCODE_DPAD_DOWN).setAction(KeyEvent.ACTION_DOWN).build()));
        driver.dispatchMotion(frame(VidMotionProto.EV_CATEGORY.KEY, VidMotionProto.KeyData.newBuilder()
                .setKeycode(KeyEvent.KEYCODE_DPAD_DOWN).setAction(KeyEvent.ACTION_UP).build()));
        // The hat pushed left.
        driver.dispatchMotion(frame(VidMotionProto.EV_CATEGORY.JOYSTICK, VidMotionProto.JoystickData
                .newBuilder().setAxis(MotionEvent.AXIS_HAT_X).setValue(-1).build()));
        idle();
        String info = interceptor.getGamepadUtil().getVirtualGamepadInfo(10001);
        driver.stop();
        DriverManager.getInstance().unloadDriver(driver);
        idle();
        interceptor.finish();
        idle();

        assertEquals("[state 1 of 10001, down 20 from 10001, up 20 from 10001, down 21 from 10001,"
                + " state 0 of 10001]", seen.toString());
        assertEquals("[ready=yes, pad arrived, pad left]", status.toString());
        assertEquals("{\"id\":10001,\"name\":\"Virtual Gamepad\",\"devId\":-1}", info);
        assertEquals(0, DriverManager.getInstance().getControllerCount());
    }
}
