/*
 * Sets the transformation matrix to the target's current rotation about its pivot on every frame,
 * whatever the interpolated time, and leaves the matrix untouched when the rotation is zero.
 */
package com.baidu.android.themeanimation.element;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class RotationAnimation extends Animation {

    VisibleElement target;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (target.rotation != 0) {
            Matrix m = t.getMatrix();

            m.setRotate(target.rotation, target.getPivotX(),
                    target.getPivotY());
        }
    }

}
