/*
 * A background service that draws one toast at a time in an overlay window. onCreate adds a
 * non-focusable, non-touchable system alert window holding an empty container, and registers a
 * receiver guarded by a permission. Each broadcast from TVToast carries a ToastData, which the
 * receiver passes to showToast. When a toast is already shown, showToast first fades it out and
 * calls itself again when the fade ends. container, toastView and hideTask are shared by these
 * callbacks: toastView is the current toast, and hideTask is its pending delayed removal, which
 * must be cancelled when the toast is replaced.
 */
package com.baidu.tvgame.ui.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.ui.utils.TVToast.AnimType;
import com.baidu.tvgame.ui.utils.TVToast.Gravity;

import java.io.Serializable;

public class ToastService extends Service {
    private WindowManager windowManager;
    private FrameLayout container;
    private TextView toastView;
    /**
     * The removal runnable posted on toastView; it sets itself to null when it runs, and
     * hideCurrentToast cancels it.
     */
    private Runnable hideTask;
    /**
     * The action and the extra key are shared by broadcastToast and the receiver, and must match.
     */
    private final static String ACTION_FOR_TOAST = "action_for_toast_service";
    private final static String EXTRA_FOR_TOAST = "extra_for_toast_broadcast";

    public ToastService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        container = new FrameLayout(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The overlay window is added once here and stays until onDestroy removes it.
        windowManager.addView(container, createLayoutParams());

        // With a null scheduler, onReceive runs on the main thread, so the view state is only
        // changed on that thread. Only senders holding the app permission can reach this receiver.
        registerReceiver(toastReceiver, new IntentFilter(ACTION_FOR_TOAST), TVGameApplication.APP_BROADCAST_PERMISSION, null);

        // With duration 0, showToast adds the view and removes it at once and leaves the container
        // GONE, so the overlay starts out hidden.
        showToast("", Gravity.CENTER, AnimType.ALPHA_IN_OUT, 0);
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // On Android, a TYPE_SYSTEM_ALERT window requires the SYSTEM_ALERT_WINDOW permission.
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        int format = PixelFormat.TRANSPARENT;
        // No focus and no touch, so keys and touches pass to the windows below; the overlay only
        // draws.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        // This constructor makes the window MATCH_PARENT in both directions, so the toast's
        // gravity places it within the whole screen.
        return new WindowManager.LayoutParams(type, flags, format);
    }

    /**
     * 销毁时，回收资源。
     */
    @Override
    public void onDestroy() {
        // The window is removed before the receiver is unregistered.
        container.removeAllViews();
        windowManager.removeView(container);
        toastView = null;

        unregisterReceiver(toastReceiver);
        super.onDestroy();
    }

    public static void start(Context con) {
        con.startService(new Intent(con, ToastService.class));
    }

    /**
     * The broadcast is sent with the app permission, so only receivers holding it get the toast
     * data.
     */
    static void broadcastToast(Context con, CharSequence text, Gravity gravity, AnimType anim, long duration) {
        TVToast.ToastData data = new TVToast.ToastData(text, gravity, anim, duration);
        Intent intent = new Intent(ACTION_FOR_TOAST);
        intent.putExtra(EXTRA_FOR_TOAST, data);
        con.sendBroadcast(intent, TVGameApplication.APP_BROADCAST_PERMISSION);
    }

    private BroadcastReceiver toastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra, or one of another type, hides the current toast instead of showing
            // one.
            if (ACTION_FOR_TOAST.equals(intent.getAction())) {
                Serializable dataObj = intent.getSerializableExtra(EXTRA_FOR_TOAST);
                if (dataObj instanceof TVToast.ToastData) {
                    TVToast.ToastData data = (TVToast.ToastData) intent
                            .getSerializableExtra(ToastService.EXTRA_FOR_TOAST);
                    showToast(data.text, data.gravity, data.animType, data.duration);
                } else {
                    hideCurrentToast(null);
                }
            }
        }
    };

    /**
     * Returns true only when a toast is attached and a fade-out has been started; onHidden then
     * runs after the fade ends. When nothing is shown it returns false and never runs onHidden, so
     * the caller must go on by itself.
     */
    private boolean hideCurrentToast(final Runnable onHidden) {
        if (toastView != null && toastView.getParent() != null) {
            Logger.debug("TVToast", "mToast not null");
            if (hideTask != null) {
                // Cancels the pending timed removal, so it cannot remove the view while the
                // fade-out is running.
                toastView.removeCallbacks(hideTask);
                hideTask = null;
            }

            // Clearing a running slide ends it and runs its listener, which would hide this view
            // (or time its hiding) under the fade-out below; the fade-out alone hides it.
            if (toastView.getAnimation() != null) {
                toastView.getAnimation().setAnimationListener(null);
            }
            toastView.clearAnimation();
            Animation alphaOutAnim = AnimationUtils.loadAnimation(this, R.anim.toast_alpha_out);
            alphaOutAnim.setAnimationListener(new AnimationEndListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.removeAllViews();
                    container.setVisibility(View.GONE);
                    toastView = null;
                    if (onHidden != null) {
                        onHidden.run();
                    }

                }
            });

            if (toastView != null) {
                toastView.startAnimation(alphaOutAnim);
            }

            return true;
        }
        return false;
    }

    /**
     * If a toast is shown, this returns right away and runs again once the fade ends. Clearing a
     * fade in progress drops its listener, so only the newest request survives. For example, A is
     * showing when B arrives, so A starts to fade out; if C arrives during that fade, B's re-show
     * is dropped and C is shown after the fade.
     */
    private void showToast(final CharSequence text, final Gravity gravity, final AnimType animType,
            final long duration) {
        Logger.debug("TVToast", text.toString());

        // Hide the old toastView first.
        if (hideCurrentToast(new Runnable() {

            @Override
            public void run() {
                showToast(text, gravity, animType, duration);
            }
        }))
            return;

        final Context context = TVGameApplication.getApplication();

        // Initialize the toast textview.
        toastView = (TextView) View.inflate(context, R.layout.common_dialog_text, null);
        toastView.setText(text);
        toastView.setMinWidth(context.getResources().getDimensionPixelSize(R.dimen.dialog_size_280));
        // The maximum width is four times the box width plus its left margin; for example, 200 +
        // 20 gives a maximum of 880 pixels.
        int max = context.getResources().getDimensionPixelSize(R.dimen.box_width)
                + context.getResources().getDimensionPixelSize(R.dimen.box_image_margin_left);
        toastView.setMaxWidth(max * 4);
        toastView.setBackgroundResource(gravity.backgroundResId);

        // Add the toastView to the container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // BOTTOM_SIDE and BOTTOM_FLOAT get the same placement and differ only in background. Any
        // other value keeps the default FrameLayout gravity.
        if (Gravity.TOP == gravity) {
            params.gravity = android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL;
        } else if (Gravity.CENTER == gravity) {
            params.gravity = android.view.Gravity.CENTER;

        } else if (Gravity.BOTTOM_SIDE == gravity || Gravity.BOTTOM_FLOAT == gravity) {
            params.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;
        }

        // Start animation to show the toast view.
        final int outResId = animType.out;
        // The animated path needs both a positive in resource and a positive duration. When the
        // out resource is not positive, no hide is scheduled and the toast stays until the next
        // request fades it out.
        if (animType.in > 0 && duration > 0) {
            Animation alphaInAnimation = AnimationUtils.loadAnimation(context, animType.in);
            alphaInAnimation.setAnimationListener(new AnimationEndListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (outResId > 0) {
                        hideTask = new Runnable() {

                            @Override
                            public void run() {
                                // A null toastView here means the toast was already dropped, so
                                // only the container is cleared.
                                if (toastView == null) {
                                    container.removeAllViews();
                                    container.setVisibility(View.GONE);
                                } else {
                                    Animation outAnim = AnimationUtils.loadAnimation(context, outResId);
                                    outAnim.setAnimationListener(new AnimationEndListener() {

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            container.removeAllViews();
                                            container.setVisibility(View.GONE);
                                            toastView = null;
                                        }
                                    });
                                    toastView.startAnimation(outAnim);
                                }
                                hideTask = null;
                            }
                        };
                        // The timer starts only after the in-animation ends, so the toast is on
                        // screen for the in-animation, plus the duration, plus the out-animation.
                        toastView.postDelayed(hideTask, duration);
                    }
                }
            });

            toastView.startAnimation(alphaInAnimation);

        } else {
            // The no-animation path, taken for NO_ANIMTION or a duration of 0: the toast is
            // removed after the duration with no out-animation.
            hideTask = new Runnable() {

                @Override
                public void run() {
                    container.removeAllViews();
                    container.setVisibility(View.GONE);
                    toastView = null;
                    hideTask = null;
                }
            };
            toastView.postDelayed(hideTask, duration);
        }

        // A positive duration shows the container. A duration of 0 adds the view and removes it at
        // once, leaving the container GONE and toastView null.
        if (duration > 0) {
            container.addView(toastView, params);
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            container.addView(toastView, params);
            container.removeAllViews();
            toastView = null;
        }
    }
}
