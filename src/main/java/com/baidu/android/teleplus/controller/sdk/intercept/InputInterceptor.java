/*
 * Routes platform key, generic motion and touch events through an InterceptorChain whose last
 * link, an SdkEventSinkInterceptor, passes results to the app's IInputEventListener. The
 * constructor initializes SdkContext and creates a ControllerClient whose callbacks arrive through
 * EventBridge. EventBridge rebuilds them as platform KeyEvent and MotionEvent objects and feeds
 * them back into the same dispatch methods. The constructor then builds the chain and starts the
 * service and registry singletons. The flag bits decide which dpad and trigger interceptors the
 * chain contains, and every flag change rebuilds the whole chain. Property callbacks update the
 * gamepad count and the ready attribute.
 */
package com.baidu.android.teleplus.controller.sdk.intercept;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.evdev.EvdevLibrary;
import com.baidu.android.teleplus.controller.sdk.ControllerClient;
import com.baidu.android.teleplus.controller.sdk.ControllerKeyEvent;
import com.baidu.android.teleplus.controller.sdk.ControllerMotionEvent;
import com.baidu.android.teleplus.controller.sdk.ControllerProp.PROP;
import com.baidu.android.teleplus.controller.sdk.SdkContext;
import com.baidu.android.teleplus.controller.sdk.SdkEventListener;
import com.baidu.android.teleplus.controller.sdk.StateEvent;
import com.baidu.android.teleplus.controller.sdk.service.ControllerRegistry;
import com.baidu.android.teleplus.controller.sdk.service.TeleplusService;
import com.baidu.android.teleplus.controller.sdk.intercept.translator.DeviceEventTranslator;
import com.baidu.android.teleplus.controller.sdk.intercept.translator.KeyEventTranslator;
import com.baidu.android.teleplus.controller.sdk.intercept.chain.DpadHatInterceptor;
import com.baidu.android.teleplus.controller.sdk.intercept.chain.DpadInterceptor;
import com.baidu.android.teleplus.controller.sdk.intercept.chain.DpadLegacyInterceptor;
import com.baidu.android.teleplus.controller.sdk.intercept.chain.EventTranslatorChain;
import com.baidu.android.teleplus.controller.sdk.intercept.chain.FullInterceptor;
import com.baidu.android.teleplus.controller.sdk.intercept.chain.HatXyInterceptor;
import com.baidu.android.teleplus.controller.sdk.intercept.chain.InterceptorChain;
import com.baidu.android.teleplus.controller.sdk.intercept.chain.KeyInterceptor;
import com.baidu.android.teleplus.controller.sdk.intercept.chain.L2R2Interceptor;
import com.baidu.android.teleplus.controller.sdk.intercept.chain.SdkEventSinkInterceptor;
import com.baidu.android.teleplus.controller.sdk.intercept.chain.TouchInterceptor;
import com.baidu.android.teleplus.util.Logger;

public class InputInterceptor implements IInputEventDispatcher, PropertyListener {
    /**
     * Bit flags: FLAG_DPAD_COMPAT is 3 and FLAG_TRIGGER_COMPAT is 12, each the union of a pair, so
     * rebuildChain can tell both bits, one bit or neither apart.
     */
    public static int FLAG_HAT_XY = 1;
    public static int FLAG_DPAD = 1 << 1;
    public static int FLAG_DPAD_COMPAT = FLAG_HAT_XY | FLAG_DPAD;
    public static int FLAG_L2_R2 = 1 << 2;
    public static int FLAG_TRIGGER = 1 << 3;
    public static int FLAG_TRIGGER_COMPAT = FLAG_L2_R2 | FLAG_TRIGGER;

    private IAttributeListener attrListener;
    private EventBridge eventBridge;
    private ControllerClient controllerClient;
    /**
     * The default 12 gives a chain with FullInterceptor and TouchInterceptor and no dpad
     * interceptor.
     */
    private int flag = FLAG_TRIGGER_COMPAT;
    private InterceptorChain interceptChain; // interceptor chain
    /**
     * Kept in a field so dispatchToChain can take it out of the chain and put it back for one
     * event.
     */
    private EventTranslatorChain keymapper;
    private IInputEventListener listener;
    private GamepadUtil gamepadUtil;
    private SdkEventSinkInterceptor sinkInterceptor;

    public InputInterceptor(Context context) {
        Log.d("teleplus sdk", String.format("v%d.%d.%d", 1, 1, 45L));

        SdkContext.init(context);

        eventBridge = new EventBridge(this, this);
        // new Handler() binds to the calling thread's Looper, so this constructor has to run on a
        // thread that has one.
        controllerClient = new ControllerClient(SdkContext.getContext(), eventBridge, new Handler());
        interceptChain = new InterceptorChain(); // new dispatch chain
        // The chain must exist before setInputEventListener runs, because that writes to
        // sinkInterceptor.
        rebuildChain();

        TeleplusService.getInstance().start();
        ControllerRegistry.getInstance().init();
        gamepadUtil = new GamepadUtil(controllerClient);
    }

    public InputInterceptor(Context context, IInputEventListener listener) {
        this(context);
        this.setInputEventListener(listener);
    }

    private boolean isEvdevEvent(InputEvent event) {
        InputDevice device = event.getDevice();
        String deviceName = device != null ? device.getName() : null;

        // True only when the event's device name begins with the evdev library tag; an event with
        // no device gives false.
        return event != null && (deviceName != null && deviceName.startsWith(EvdevLibrary.getTag()));
    }

    private boolean dispatchToChain(InputEvent event) {
        boolean consumed = false;
        boolean skipKeymap = isFromVirtual(event) || isEvdevEvent(event);

        // no key mapping for events from virtual or evdev devices
        if (skipKeymap) {
            interceptChain.remove(keymapper);
        }

        // dispatch chain
        interceptChain.dispatch(event);
        Object result = interceptChain.getResult();

        // Only a Boolean result is read as is; a null or any other result counts as consumed, so a
        // chain that sets no result swallows the event.
        if (result != null && result instanceof Boolean) {
            consumed = (Boolean) result;
        } else {
            consumed = true;
        }

        // put the key mapping back
        if (skipKeymap) {
            // addFirst restores the keymapper to the head, where rebuildChain put it.
            interceptChain.addFirst(keymapper);
        }

        return consumed;
    }

    /**
     * Needs both a listener and a connected client. It is called from setAttrListener and when the
     * service-bound property is 1, so whichever comes last sends ready.
     */
    private void notifyReady() {
        if (attrListener != null && controllerClient.isConnected()) {
            attrListener.onAttribute("ready", "yes");
        }
    }

    /**
     * Creates a new sink carrying the current listener and a new keymapper, so rebuilding keeps
     * the listener; the sink is added last and the keymapper first, before the flag-dependent
     * interceptors.
     */
    protected void rebuildChain() {
        interceptChain.clear();
        sinkInterceptor = new SdkEventSinkInterceptor();
        sinkInterceptor.setListener(listener);
        interceptChain.addLast(sinkInterceptor);

        keymapper = new EventTranslatorChain();
        keymapper.addTranslator(DeviceEventTranslator.getInstance());
        keymapper.addTranslator(KeyEventTranslator.getInstance());
        interceptChain.addFirst(keymapper);

        // Examples: flag 3 adds DpadHatInterceptor and DpadLegacyInterceptor, flag 2 adds
        // DpadInterceptor and DpadLegacyInterceptor, and flag 1 adds HatXyInterceptor only.
        if ((flag & FLAG_DPAD_COMPAT) == FLAG_DPAD_COMPAT) {
            interceptChain.add(new DpadHatInterceptor());
        } else if ((flag & FLAG_DPAD_COMPAT) == FLAG_DPAD) {
            interceptChain.add(new DpadInterceptor());
        } else if ((flag & FLAG_DPAD_COMPAT) == FLAG_HAT_XY) {
            interceptChain.add(new HatXyInterceptor());
        }

        if ((flag & FLAG_DPAD) == FLAG_DPAD) {
            interceptChain.add(new DpadLegacyInterceptor());
        }

        // Flag 12 adds FullInterceptor, 4 adds L2R2Interceptor and 8 adds KeyInterceptor;
        // TouchInterceptor below joins whenever bit 4 is set.
        if ((flag & FLAG_TRIGGER_COMPAT) == FLAG_TRIGGER_COMPAT) {
            interceptChain.add(new FullInterceptor());
        } else if ((flag & FLAG_TRIGGER_COMPAT) == FLAG_L2_R2) {
            interceptChain.add(new L2R2Interceptor());

        } else if ((flag & FLAG_TRIGGER_COMPAT) == FLAG_TRIGGER) {
            interceptChain.add(new KeyInterceptor());
        }

        if ((flag & FLAG_L2_R2) == FLAG_L2_R2) {
            interceptChain.add(new TouchInterceptor());
        }
    }

    /**
     * Goes through setFlag, so adding bits that are already set causes no rebuild.
     */
    public void addFlag(int flag) {
        setFlag(this.flag | flag);
    }

    /**
     * Gets the current interceptor chain.
     */
    protected InterceptorChain getInterceptChain() {
        return this.interceptChain;
    }

    /**
     * Clearing bits that are not set leaves the flag equal, so no rebuild happens.
     */
    public void clearFlag(int flag) {
        setFlag(this.flag & ~flag);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return dispatchToChain(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each key event is reported to the service before the chain runs, including ones the
        // chain then consumes.
        TeleplusService.getInstance().onKeyEvent(event);

        return dispatchToChain(event);
    }

    @Override
    public void dispatchProperty(int type, String value) {
        // Other property types are ignored here.
        if (type == PROP.CONTROLLER_NUM.ordinal()) {
            gamepadUtil.updateGamepadNum(value);
        } else if (type == PROP.TELEPLUS_SERVICE_BINDED.ordinal()) {
            if ("1".equals(value)) {
                notifyReady();
            }
        }
    }

    @Override
    public boolean dispatchStateEvent(StateEvent event) {
        // State events skip the chain and go straight to the listener; without one they are
        // reported unhandled.
        if (listener != null) {
            return listener.onSDKStateEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return dispatchToChain(event);
    }

    /**
     * GamepadUtil.stop also stops the service singleton and unregisters its USB listener.
     */
    public void finish() {
        controllerClient.onDestroy();
        gamepadUtil.stop();
    }

    public IAttributeListener getAttrListener() {
        return attrListener;
    }

    public int getFlag() {
        return this.flag;
    }

    public GamepadUtil getGamepadUtil() {
        return gamepadUtil;
    }

    public IInputEventListener getInputEventListener() {
        return listener;
    }

    public boolean isFromVirtual(InputEvent event) {
        // device ids from 10001 up belong to virtual gamepads
        return event != null && event.getDeviceId() >= 10001;
    }

    public void pause() {
        controllerClient.onPause();
    }

    public void reloadCustomKeymap() {
        KeyEventTranslator.getInstance().reset();
    }

    public void resume() {
        gamepadUtil.updateGamepadStatus();
        controllerClient.onResume();

        // Re-dispatches the current controller count so a change made while paused reaches
        // GamepadUtil; a null or empty value is skipped.
        int prop = PROP.CONTROLLER_NUM.ordinal();
        String value = controllerClient.getStringProp(prop, null);
        Logger.debug(PROP.CONTROLLER_NUM.toString() + ":" + value);
        if (!TextUtils.isEmpty(value)) {
            dispatchProperty(prop, value);
        }
    }

    public void setAttrListener(IAttributeListener listener) {
        this.attrListener = listener;
        notifyReady();
    }

    /**
     * Rebuilds only on a real change, since rebuildChain replaces every interceptor.
     */
    public void setFlag(int flag) {
        if (flag != this.flag) {
            this.flag = flag;
            rebuildChain();
        }
    }

    @Deprecated
    public void setGamepadStatusListener(IGamepadStatusListener listener) {
        gamepadUtil.setGamepadStatusListener(listener);
    }

    public void setInputEventListener(IInputEventListener listener) {
        this.listener = listener;
        // Updates the live sink too; the field alone would only reach sinks made by later
        // rebuilds.
        sinkInterceptor.setListener(listener);
    }

    /**
     * Adapts service callbacks into calls on the owning interceptor, which the constructor passes
     * as both dispatcher and property listener.
     */
    private static class EventBridge implements SdkEventListener {
        private IInputEventDispatcher dispatcher;
        private PropertyListener interceptor;

        public EventBridge(IInputEventDispatcher dispatcher, PropertyListener interceptor) {
            this.dispatcher = dispatcher;
            this.interceptor = interceptor;
        }

        @Override
        public void onProperty(int type, String value) {
            Logger.debug("onProperty " + PROP.from(type) + ":" + value);
            interceptor.dispatchProperty(type, value);
        }

        @Override
        public void onKeyEvent(ControllerKeyEvent event) {
            int id = event.getControllerId();
            long now = SystemClock.uptimeMillis();
            Logger.debug("controllerId:" + id);
            // Down time and event time are both now; repeat, meta state, scan code and flags are
            // 0, and the controller id becomes the device id, which isFromVirtual then checks.
            KeyEvent keyEvent = new KeyEvent(now, now, event.getAction(), event.getKeyCode(), 0, 0, id, 0, 0,
                    InputDevice.SOURCE_GAMEPAD);

            dispatcher.dispatchKeyEvent(keyEvent);
        }

        @Override
        public void onMotionEvent(ControllerMotionEvent event) {
            int id = event.getControllerId();
            long now = SystemClock.uptimeMillis();

            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            int[] axes = event.getAxes();
            // Each axis the event lists is copied into the single pointer's coordinates.
            for (int i = 0; i < axes.length; i++) {
                coords.setAxisValue(axes[i], event.getAxisValue(axes[i]));
            }

            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[] {
                    new MotionEvent.PointerProperties() };
            // Builds a single-pointer ACTION_MOVE with the controller id as device id and source
            // InputDevice.SOURCE_JOYSTICK.
            MotionEvent motionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties,
                    new MotionEvent.PointerCoords[] { coords }, 0, 0, event.getXPrecision(),
                    event.getYPrecision(), id, 0, InputDevice.SOURCE_JOYSTICK, 0);
            // Dispatch runs to completion before the event is recycled right after, so listeners
            // must not keep a reference to it.
            dispatcher.dispatchGenericMotionEvent(motionEvent);

            // recycle this object
            motionEvent.recycle();
        }

        @Override
        public void onStateEvent(StateEvent event) {
            int id = event.getControllerId();
            Logger.debug("state:" + event.getState() + ", value:" + event.getValue() + ", controllerId:" + id);
            // The dispatcher's return value is ignored.
            dispatcher.dispatchStateEvent(event);
        }
    }

}
