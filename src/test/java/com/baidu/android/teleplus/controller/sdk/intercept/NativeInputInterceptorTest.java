/*
 * Checks that a gamepad key the SDK listener consumes stays with the listener, while one it
 * declines goes on to the activity's own onKeyDown. A Robolectric activity records each key code
 * it receives and is wrapped by a NativeInputInterceptor whose listener claims only BUTTON_A. Two
 * key-down events are then dispatched, and after finish the activity's list must hold just
 * BUTTON_B.
 */
package com.baidu.android.teleplus.controller.sdk.intercept;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.sdk.StateEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeInputInterceptorTest {

    /**
     * Activity that records every key-down code that reaches it and claims each one, so its list
     * shows exactly which keys the interceptor passed on.
     */
    public static class GameActivity extends Activity {
        final List<Integer> keys = new ArrayList<Integer>();

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            keys.add(keyCode);
            return true;
        }
    }

    @Test
    public void keysTheGameLeavesGoToItsWindow() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        NativeInputInterceptor interceptor = new NativeInputInterceptor(activity);
        interceptor.setInputEventListener(new IInputEventListener() {
            @Override
            public boolean onSDKKeyEvent(KeyEvent event) {
                // Consuming only BUTTON_A is what splits the two keys: A must stop here and B must
                // travel on to the window.
                return event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A;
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
                return false;
            }
        });

        for (int code : new int[] { KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B }) {
            // dispatchKeyEvent must report both keys as handled, whichever side took them; in this
            // constructor the 7 is the device id, and SOURCE_GAMEPAD marks the event as coming
            // from a gamepad.
            assertEquals(true, interceptor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0,
                    7, 0, 0, InputDevice.SOURCE_GAMEPAD)));
        }
        interceptor.finish();

        // The list is read only after finish, so any key passed to the window must already be
        // recorded by then.
        assertEquals("[" + KeyEvent.KEYCODE_BUTTON_B + "]", activity.keys.toString());
    }
}
