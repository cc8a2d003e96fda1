/*
 * Receives controller SDK input on behalf of one plugin activity. Key events are narrowed to back,
 * the D-pad and the gamepad buttons, then re-injected through InstrumentationMgr. Generic motion
 * events from a virtual source go straight to the activity, while touch and state events are
 * declined. ActivityProxy creates one listener per activity in its onCreate hook, and the listener
 * reaches the plugin's input interceptor through the proxy field.
 */
package com.baidu.avatar.room.hook;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.sdk.StateEvent;
import com.baidu.android.teleplus.controller.sdk.intercept.IInputEventListener;
import com.baidu.avatar.log.Logger;
import com.baidu.tvgame.device.InstrumentationMgr;

final class ActivityInputListener implements IInputEventListener {
    /**
     * Activity that virtual generic motion events are dispatched to. When it is null, such events
     * are still reported as handled.
     */
    private Activity activity;

    /**
     * Only its plugin field is read, to reach the input interceptor.
     */
    final ActivityProxy proxy;

    ActivityInputListener(ActivityProxy activityProxy, Activity activity) {
        this.proxy = activityProxy;
        this.activity = activity;
    }

    @Override
    public final boolean onSDKKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        Logger.info("sdkactivity", "key = " + key);

        boolean handled = false;
        // Every listed key maps to itself except ENTER, which becomes DPAD_CENTER, so
        // KEYCODE_ENTER (66) is injected as KEYCODE_DPAD_CENTER (23). Any other code becomes -1,
        // and the event is left unhandled.
        switch (key) {
        case KeyEvent.KEYCODE_BACK:
            key = KeyEvent.KEYCODE_BACK;
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            key = KeyEvent.KEYCODE_DPAD_UP;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            key = KeyEvent.KEYCODE_DPAD_DOWN;
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            key = KeyEvent.KEYCODE_DPAD_LEFT;
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            key = KeyEvent.KEYCODE_DPAD_RIGHT;
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            key = KeyEvent.KEYCODE_DPAD_CENTER;
            break;
        case KeyEvent.KEYCODE_BUTTON_A:
            key = KeyEvent.KEYCODE_BUTTON_A;
            break;
        case KeyEvent.KEYCODE_BUTTON_B:
            key = KeyEvent.KEYCODE_BUTTON_B;
            break;
        case KeyEvent.KEYCODE_BUTTON_C:
            key = KeyEvent.KEYCODE_BUTTON_C;
            break;
        case KeyEvent.KEYCODE_BUTTON_X:
            key = KeyEvent.KEYCODE_BUTTON_X;
            break;
        case KeyEvent.KEYCODE_BUTTON_Y:
            key = KeyEvent.KEYCODE_BUTTON_Y;
            break;
        case KeyEvent.KEYCODE_BUTTON_Z:
            key = KeyEvent.KEYCODE_BUTTON_Z;
            break;
        case KeyEvent.KEYCODE_BUTTON_L1:
            key = KeyEvent.KEYCODE_BUTTON_L1;
            break;
        case KeyEvent.KEYCODE_BUTTON_R1:
            key = KeyEvent.KEYCODE_BUTTON_R1;
            break;
        case KeyEvent.KEYCODE_BUTTON_L2:
            key = KeyEvent.KEYCODE_BUTTON_L2;
            break;
        case KeyEvent.KEYCODE_BUTTON_R2:
            key = KeyEvent.KEYCODE_BUTTON_R2;
            break;
        case KeyEvent.KEYCODE_BUTTON_START:
            key = KeyEvent.KEYCODE_BUTTON_START;
            break;
        case KeyEvent.KEYCODE_BUTTON_SELECT:
            key = KeyEvent.KEYCODE_BUTTON_SELECT;
            break;
        default:
            key = -1;
        }

        if (key != -1) {
            Logger.info("sdkactivity convert: ", "key = " + key + ", action = " + event.getAction());

            // With an interceptor present, only events it reports as virtual are re-injected, and
            // any other key returns false so it takes its normal route. Without an interceptor,
            // every mapped key is injected.
            if (proxy.plugin.inputInterceptor != null && !proxy.plugin.inputInterceptor.isFromVirtual(event)) {
                return false;
            }

            // The injected event is rebuilt from just the action and the mapped code, so the
            // original's repeat count, meta state and timestamps are not carried over.
            InstrumentationMgr.getInstance().enqueueKeyEvent(new KeyEvent(event.getAction(), key));
            handled = true;
        }
        return handled;
    }

    @Override
    public final boolean onSDKTouchEvent(MotionEvent event) {
        // Touch events are never consumed here.
        return false;
    }

    @Override
    public final boolean onSDKGenericMotionEvent(MotionEvent event) {
        Logger.info("sdkactivity", "onSDKGenericMotionEvent " + event);

        boolean handled = false;
        // Events the interceptor reports as virtual are consumed here, and any other event returns
        // false.
        if (proxy.plugin.inputInterceptor.isFromVirtual(event)) {
            if (activity != null) {
                activity.dispatchGenericMotionEvent(event);
            }

            handled = true;
        }
        return handled;
    }

    @Override
    public final boolean onSDKStateEvent(StateEvent event) {
        return false;
    }

}
