/*
 * A full-size layer that is placed into a ViewGroup and taken out again, optionally animated.
 * attachTo moves it from any current parent into the new one at MATCH_PARENT size, starts the
 * entry animation and requests focus. detach clears focus and removes it at once or when the exit
 * animation ends, forwarding callbacks. isShowing reports attachment plus visibility.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.baidu.tvgame.ui.utils.AnimationEndListener;

/**
 * 
 * 可附加到父视图，并可在动画结束后从父视图中移除的子层布局
 * 
 * @see AnimatableItem
 */
public class SubLayerLayout extends RelativeLayout implements AnimatableItem {

    public SubLayerLayout(Context context) {
        this(context, null);
    }

    public SubLayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubLayerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 附加到父视图中<br/>
     * 
     * 触发的行为 : <br/>
     * -- remove from previous if existed<br/>
     * -- attach to the new parent<br/>
     * -- start animation if it's needed<br/>
     * -- request focus of current layer<br/>
     * 
     * @param context
     * @param parent 父视图，必须是ViewGroup
     * @param animation 如果为null，则不进行动画，否则加在相应的View上
     * @param listener 进行动画后回调函数
     * @return 是否成功附加
     */
    public boolean attachTo(Context context, ViewParent parent, Animation animation,
            AnimationEndListener listener) {
        boolean result = false;
        // A parent that is not a ViewGroup, null included, changes nothing and returns false.
        if (parent instanceof ViewGroup) {
            ViewParent current = getParent();
            // A view still in one parent cannot be added to another, so it is removed first.
            if (current instanceof ViewGroup) {
                ((ViewGroup) current).removeView(this);
            }
            // Stops any animation still running on the layer before the entry one.
            clearAnimation();
            ((ViewGroup) parent).addView(this, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (animation != null) {
                // The listener replaces any earlier one on this Animation object; null means no
                // callbacks.
                animation.setAnimationListener(listener);
                startAnimation(animation);
            }
            // Focus is requested right away, not when the animation ends.
            requestFocus();
            result = true;
        }
        return result;
    }

    /**
     * 动画播放结束之后,从父窗体中移除子视图；无动画时立即移除
     * 
     * @param context
     * @param animation
     * @param listener 动画回调，可为null
     * @return 是否附加在父视图中
     */
    @Override
    public boolean detach(Context context, Animation animation,
            final AnimationEndListener listener) {
        boolean result = false;
        // Captured now, so the end callback removes the layer from this same parent.
        final ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            // Focus leaves at once, before any exit animation plays.
            clearFocus();
            if (animation != null) {
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (listener != null) {
                            listener.onAnimationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // remove from parent's view tree
                        ((ViewGroup) parent).removeView(asView());
                        // The layer is already removed when the caller's end callback runs.
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        if (listener != null) {
                            listener.onAnimationRepeat(animation);
                        }
                    }
                });
                startAnimation(animation);
            } else {
                ((ViewGroup) parent).removeView(asView());
            }
            // True as soon as detaching starts, even while the exit animation is still running.
            result = true;
        }
        return result;
    }

    @Override
    public boolean isShowing() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) { // 唯有附加在上层视图后
            // Only this view's own visibility is checked, not that of its ancestors.
            if (getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    public View asView() {
        return this;
    }
}
