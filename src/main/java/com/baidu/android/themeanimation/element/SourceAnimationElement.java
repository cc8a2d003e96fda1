/*
 * Element prototype for SourcesAnimation tags, which ElementFactory matches by name. It makes no
 * Animation of its own, since createAnimation returns null, and every child it creates is another
 * SourceAnimationElement.
 */
package com.baidu.android.themeanimation.element;

import android.view.animation.Animation;

/**
 * A SourcesAnimation tag in an element tree. AbstractElement lists every one it is given; the
 * frames themselves are played by ElementAnimationParser's AnimatorDrawableElement.
 */
public class SourceAnimationElement extends AnimationElement {

    @Override
    public boolean accepts(String name) {
        return "SourcesAnimation".equals(name);
    }

    @Override
    public AbstractElement createChild(String name) {
        return new SourceAnimationElement();
    }

    @Override
    public Animation createAnimation(VisibleElement parent) {
        return null;
    }
}
