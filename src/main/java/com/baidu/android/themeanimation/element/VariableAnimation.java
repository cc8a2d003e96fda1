/*
 * Sets the target VarElement to the value of the keyframe matching the current animation time on
 * each frame.
 */
package com.baidu.android.themeanimation.element;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class VariableAnimation extends Animation {

    VarElement target;
    final VariableAnimationElement animElement;
    /**
     * Last chosen keyframe, -1 before the first frame and at least 1 after it; each search starts
     * here.
     */
    private int frameIndex = -1;

    public VariableAnimation(VariableAnimationElement element,
            VisibleElement target) {
        animElement = element;
        this.target = (VarElement) target;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float position = interpolatedTime * animElement.getDuration();
        int cur = -1;

        if (frameIndex == -1) {
            frameIndex = 1;
        }
        cur = frameIndex;

        // Chooses the first keyframe whose time is at or after the position, searching from the
        // cached index. With times 0, 100, 200 and 300 and a position of 150, it moves to index 2.
        // A later position of 50 walks back to index 1 but never to 0.
        if (position <= animElement.frames.get(cur).getTime()) {
            cur = frameIndex;
            while (cur > 1) {
                if (position > animElement.frames.get(cur - 1).getTime()) {
                    break;
                }
                --cur;
            }
        } else {
            cur = frameIndex + 1;
            while (cur < animElement.frames.size()) {
                if (position <= animElement.frames.get(cur).getTime()) {
                    break;
                }
                ++cur;
            }
        }

        if (frameIndex != cur) {
            frameIndex = cur;
        }

        VariableAnimationElement.VarAniFrame frame = (VariableAnimationElement.VarAniFrame) animElement.frames
                .get(cur);
        target.setValue(frame.getValue());
    }
}
