/*
 * A frame animation that reports start, repeat and end to an AnimListener by hooking each frame
 * selection.
 */
package com.baidu.android.themeanimation.element;

import android.graphics.drawable.AnimationDrawable;

import com.baidu.android.themeanimation.view.AnimListener;

public class FrameCallbackDrawable extends AnimationDrawable {

    final AnimatorDrawableElement element;

    AnimListener listener;

    boolean ended = false;

    int frameIndex = 0;

    public FrameCallbackDrawable(AnimatorDrawableElement element) {
        this.element = element;
    }

    public void setListener(AnimListener listener) {
        this.listener = listener;
    }

    /**
     * With 4 frames, selection count 0 reports start, counts 4 and 8 report repeat, and each
     * selection of index 3 reports end. A one-frame animation never reports end, and nothing is
     * counted while no listener is set.
     */
    @Override
    public boolean selectDrawable(int idx) {
        boolean select = super.selectDrawable(idx);
        if (listener != null) {

            if (frameIndex == 0) {
                listener.onAnimationStart();
            } else if ((frameIndex % getNumberOfFrames()) == 0) {
                listener.onAnimationRepeat();
            }
            frameIndex ++;
            if (idx != 0 && idx == (getNumberOfFrames() - 1)) {
                ended = true;
                listener.onAnimationEnd();
            }
        }
        return select;
    }
}
