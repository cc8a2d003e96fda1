/*
 * Adapts the interceptor to native activities by making itself the chain's listener through an
 * InputListenerAdapter around an internal eventListener. Events leaving the chain go one of two
 * ways. When the decor view reports taking the input queue and setInputQueue has supplied one,
 * they are injected into that native InputQueue. Otherwise they are dispatched to the window's
 * decor view. The app's own listener goes to the adapter through the overridden
 * setInputEventListener. setup shows a full-screen translucent dialog whose dispatch methods
 * forward input to this interceptor, and destroy dismisses it.
 */
package com.baidu.android.teleplus.controller.sdk.intercept;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.InputQueue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.android.teleplus.controller.sdk.StateEvent;
import com.baidu.android.teleplus.controller.utils.ReflectionUtil;
import com.baidu.android.teleplus.debug.LogEx;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NativeInputInterceptor extends InputInterceptor {
    /**
     * Full-screen translucent dialog that hands its input to a dispatcher, falling back to normal
     * Dialog handling when the dispatcher is null.
     */
    private static class OverlayDialog extends Dialog {
        private IInputEventDispatcher dispatcher;

        public OverlayDialog(Context context, IInputEventDispatcher dispatcher) {

            super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            this.dispatcher = dispatcher;
        }

        public void showOverlay() {
            show();

            // Attributes are changed after show(); FLAG_DIM_BEHIND with dimAmount 0 dims nothing,
            // and the window sits at the bottom.
            WindowManager.LayoutParams param = getWindow().getAttributes();
            param.flags = param.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            param.dimAmount = 0f;
            param.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(param);

        }

        public void hideOverlay() {
            if (isShowing()) {
                dismiss();
            }
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent ev) {
            return dispatcher != null ? dispatcher.dispatchGenericMotionEvent(ev)
                    : super.dispatchGenericMotionEvent(ev);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return dispatcher != null ? dispatcher.dispatchKeyEvent(event) : super
                    .dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return dispatcher != null ? dispatcher.dispatchTouchEvent(ev) : super
                    .dispatchTouchEvent(ev);
        }

    }

    private IInputEventListener eventListener = new IInputEventListener() {

        @Override
        public boolean onSDKGenericMotionEvent(MotionEvent event) {

            boolean consumed;
            // Once a queue is set and taken, the event is injected and reported consumed;
            // otherwise the decor view's dispatch result is returned.
            if (takingInputQueue && inputQueue != null) {
                injectEvent(event);
                consumed = true;
            } else {
                consumed = window.getDecorView().dispatchGenericMotionEvent(event);
            }
            return consumed;
        }

        @Override
        public boolean onSDKKeyEvent(KeyEvent event) {

            boolean consumed;
            if (takingInputQueue && inputQueue != null) {
                injectEvent(event);
                consumed = true;
            } else {
                consumed = window.getDecorView().dispatchKeyEvent(event);
            }
            return consumed;
        }

        @Override
        public boolean onSDKStateEvent(StateEvent event) {
            return false;
        }

        @Override
        public boolean onSDKTouchEvent(MotionEvent event) {
            boolean consumed;
            if (takingInputQueue && inputQueue != null) {
                injectEvent(event);
                consumed = true;
            } else {
                consumed = window.getDecorView().dispatchTouchEvent(event);
            }
            return consumed;
        }
    };
    private boolean takingInputQueue;
    private OverlayDialog overlay;
    private Window window;
    private InputQueue inputQueue;
    /**
     * Field initializers run after the superclass constructor, so the adapter exists only from the
     * constructor body on.
     */
    private InputListenerAdapter listenerAdapter = new InputListenerAdapter(eventListener);

    public NativeInputInterceptor(Activity activity) {

        super(activity);
        // Calls the base method so the chain's sink targets the adapter; this class's override
        // only changes the adapter's own listener.
        super.setInputEventListener(listenerAdapter);

        window = activity.getWindow();
        checkTakingInputQueue();

    }

    private void injectEvent(InputEvent event) {
        // Below API 18 the event goes through the activity's dispatch methods instead, and only
        // when the window context is an Activity; every non-key event is sent as a generic motion
        // event.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Context ctx = window.getContext();
            if (ctx instanceof Activity) {
                Activity activity = (Activity) ctx;
                if (event instanceof KeyEvent) {
                    activity.dispatchKeyEvent((KeyEvent) event);
                } else {
                    activity.dispatchGenericMotionEvent((MotionEvent) event);
                }
            }
        } else {
            try {
                String className = "android.view.InputQueue$FinishedInputEventCallback";
                Class callbackClass = Class.forName(className);

                if (callbackClass != null) {
                    // Proxy for the hidden callback interface; every call to it returns null and
                    // does nothing.
                    Object proxy = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                            new Class[] { callbackClass }, new InvocationHandler() {

                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args)
                                    throws Throwable {
                                    return null;
                                }
                            });

                    // Calls the hidden InputQueue.sendInputEvent with a null token and false as
                    // the boolean argument.
                    ReflectionUtil.invokeMethod(
                            inputQueue,
                            "sendInputEvent",
                            new Class[] { InputEvent.class, Object.class, boolean.class,
                                    callbackClass }, new Object[] { event, null, false, proxy });
                }
            } catch (Exception e) {
                // Any reflection failure is printed and swallowed, so the event is dropped.
                e.printStackTrace();
            }
        }
    }

    private boolean checkTakingInputQueue() {
        // Counts any non-null return as taking the queue, without reading its value.
        takingInputQueue = ReflectionUtil.invokeMethod(window.getDecorView(), "willYouTakeTheInputQueue", null,
                null) != null;
        LogEx.d("sdk", "isTakingInputQueue:" + takingInputQueue);
        return takingInputQueue;
    }

    public void destroy() {
        if (overlay != null) {
            overlay.hideOverlay();
            overlay = null;
        }
    }

    @Override
    public void setInputEventListener(IInputEventListener listener) {
        // Overrides the base method so the adapter stays in place; the listener is handed to the
        // adapter instead.
        listenerAdapter.setListener(listener);
    }

    public void setInputQueue(InputQueue queue) {
        this.inputQueue = queue;
    }

    public void setup(Activity activity) {
        // The dialog gets this interceptor as its dispatcher, so input reaching the overlay window
        // goes through the chain.
        overlay = new OverlayDialog(activity, this);
        overlay.showOverlay();
    }
}
