/*
 * A dialog that sends its key and motion events to an InputInterceptor before its normal handling,
 * so that gamepad buttons become focus navigation keys. onStart builds the interceptor from the
 * listener returned by getInputEventListener, sets the DPAD compatibility flag and the gamepad
 * status listener, then resumes it. dispatchKeyEvent and dispatchGenericMotionEvent offer each
 * event to the interceptor first, and skip the Dialog's own dispatch when it reports the event
 * handled. The key listener maps each key code to a replacement and then does one of three things:
 * it injects the replacement through InstrumentationMgr, hands L2 and R2 to the Dialog directly,
 * or lets the event through unconsumed.
 */
package com.baidu.tvgame.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.sdk.StateEvent;
import com.baidu.android.teleplus.controller.sdk.intercept.IGamepadStatusListener;
import com.baidu.android.teleplus.controller.sdk.intercept.IInputEventListener;
import com.baidu.android.teleplus.controller.sdk.intercept.InputInterceptor;
import com.baidu.tvgame.GamepadKeymapManager;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.InstrumentationMgr;

import java.util.Collection;

/**
 * 拦截手柄输入并将其转换为焦点按键的对话框。
 */
public class SdkDialog extends Dialog {

    /**
     * Null until onStart runs, which is why both dispatch overrides check it before use; every
     * onStart replaces it with a new instance.
     */
    private InputInterceptor inputInterceptor;
    /**
     * Returning true from onSDKKeyEvent marks the key as consumed; the other three callbacks never
     * consume.
     */
    private IInputEventListener inputEventListener = new IInputEventListener() {

        @Override
        public boolean onSDKKeyEvent(KeyEvent event) {
            
            int keyCode = event.getKeyCode();
            Logger.info("SDKDialog", "key = " + keyCode);
            
            // Stays true unless one of the two branches below clears it, so any remapped key, and
            // any unmapped key from a physical gamepad, is reported consumed.
            boolean need_consume = true;
            
            // A value of -1 means no replacement; X, Y, L1, R1, START, SELECT and every unlisted
            // key keep this value.
            int reKeyCode = -1;
            // Set for ENTER, A and B, which always go down the injection branch, even when they
            // come from a physical gamepad.
            boolean mouseClick = false;
            boolean passToDialog = false;
            
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                reKeyCode = KeyEvent.KEYCODE_BACK;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                reKeyCode = KeyEvent.KEYCODE_DPAD_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                reKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                reKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                reKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                reKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                break;
            // ENTER and A both become DPAD_CENTER; for example, pressing A injects a DPAD_CENTER
            // event with the same action.
            case KeyEvent.KEYCODE_ENTER:
                reKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                mouseClick = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_A:
                reKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                mouseClick = true;
                break;
            // B is turned into BACK and injected rather than passed on.
            case KeyEvent.KEYCODE_BUTTON_B:
                reKeyCode = KeyEvent.KEYCODE_BACK;
                mouseClick = true;
                break;
            // These fall through with no replacement, so a press from a physical gamepad is
            // swallowed and has no effect.
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                // 交给对话框自身处理
                reKeyCode = KeyEvent.KEYCODE_BUTTON_L2;
                passToDialog = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                reKeyCode = KeyEvent.KEYCODE_BUTTON_R2;
                passToDialog = true;
                break;
            default:
                break;
            }
            
            // For an unmapped key, the key is let through only when its source lacks any of the
            // SOURCE_GAMEPAD bits, or when the interceptor says it is virtual; a keyboard letter,
            // for example, is not consumed.
            if (reKeyCode == -1) {
                // 如果不是dpad键，且不是来自手柄或来自虚拟键，就不需要拦截
                if (((event.getSource() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD)
                        || getInterceptor().isFromVirtual(event)) {
                    need_consume = false;
                }
            }
            else if (!getInterceptor().isFromVirtual(event) && !mouseClick) {
                // A mapped key from a physical device without mouseClick is either a real DPAD or
                // BACK key, which is let through so the Dialog's own focus handling runs, or
                // L2/R2. Those go to Dialog.dispatchKeyEvent through super, bypassing this class's
                // override so the interceptor is not entered again, and are still reported as
                // consumed.
                if (passToDialog) {
                    SdkDialog.super.dispatchKeyEvent(event);
                }
                else {
                    need_consume = false;
                }
            }
            else {
                // Reached by the mouseClick keys and by any mapped key from a virtual source. The
                // new event carries only the action and the replacement code, so repeat count,
                // meta state and timestamps are not copied; a virtual DPAD_UP press becomes
                // KeyEvent(ACTION_DOWN, DPAD_UP).
                InstrumentationMgr.getInstance().enqueueKeyEvent(new KeyEvent(event.getAction(), reKeyCode));
            }
            return need_consume;
        }

        @Override
        public boolean onSDKTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSDKGenericMotionEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSDKStateEvent(StateEvent event) {
            return false;
        }

    };

    public SdkDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logFlow();
        
        // 默认使用支持dpad键的event
        inputInterceptor = new InputInterceptor(TVGameApplication.getApplication(), getInputEventListener());
        // The flag is added before resume, so the interceptor is fully set up before it is
        // started.
        inputInterceptor.addFlag(InputInterceptor.FLAG_DPAD_COMPAT);
        // In this class createGamepadListener returns null, so only subclasses that override it
        // get gamepad status callbacks.
        inputInterceptor.getGamepadUtil().setGamepadStatusListener(createGamepadListener());
        inputInterceptor.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.logFlow();
    }

    /**
     * 获取 InputInterceptor
     */
    public InputInterceptor getInterceptor() {
        return inputInterceptor;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // When the interceptor handles the event, true is returned and Dialog's own processing is
        // skipped.
        if (inputInterceptor != null && inputInterceptor.dispatchGenericMotionEvent(ev))
            return true;
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When this returns true, Dialog's own key handling and any OnKeyListener set on the
        // dialog do not see the key.
        if (inputInterceptor != null && inputInterceptor.dispatchKeyEvent(event))
            return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * 获取 InputEventListener
     */
    protected IInputEventListener getInputEventListener() {
        return inputEventListener;
    }

    /**
     * 创建监听Gamepad状态变化
     */
    protected GamepadStatusListener createGamepadListener() {
        return null;
    }

    /**
     * An inner class, so it can only be created with an enclosing SdkDialog; its dialog field must
     * be assigned before a status change arrives, because updateGamepadState reads the interceptor
     * through it.
     */
    public class GamepadStatusListener implements IGamepadStatusListener {

        SdkDialog dialog;

        @Override
        public void onGamepadStatusChange(boolean bConnected) {
            Logger.debug("shoubing setting: onGamepsdStatusChange", String.valueOf(bConnected));
            updateGamepadState();
        }

        /**
         * With a non-empty USB gamepad list, the mode is set to the number of pads (two pads give
         * setMode(2)) and the keymaps are refreshed from the gamepad util. With a null or empty
         * list, the keymaps are cleared and the mode is set to 0.
         */
        private void updateGamepadState() {
            Collection list = dialog.getInterceptor().getGamepadUtil().getUsbGamepadList();

            if (list != null && list.size() > 0) {
                Logger.debug("shoubing setting: onGamepadPrefInput", "enter not null");
                GamepadKeymapManager.getInstance().setMode(list.size());
                GamepadKeymapManager.getInstance().refreshGamepadStatus(dialog.getInterceptor().getGamepadUtil());
            } else {
                Logger.debug("shoubing setting: onGamepadPrefInput", "enter null");
                GamepadKeymapManager.getInstance().clearKeyMaps();
                GamepadKeymapManager.getInstance().setMode(0);
            }
        }

    }

}
