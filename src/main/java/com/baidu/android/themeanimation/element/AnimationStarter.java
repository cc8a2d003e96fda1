/*
 * Starts the element's animation on the element's current view when it runs, and does nothing if
 * either the animation or the view is null.
 */
package com.baidu.android.themeanimation.element;

import android.view.View;

class AnimationStarter implements Runnable {

    final VisibleElement element;

    AnimationStarter(VisibleElement element) {
        this.element = element;
    }

    @Override
    public void run() {
        if (element.animation != null) {
            View view = element.getView();
            if (view != null) {
                view.startAnimation(element.animation);
            }
        }
    }

}
