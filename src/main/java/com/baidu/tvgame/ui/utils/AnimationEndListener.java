/*
 * Implements every callback of both Animation.AnimationListener and Animator.AnimatorListener as
 * empty, so one instance can be handed to either kind of animation.
 */
package com.baidu.tvgame.ui.utils;

import android.animation.Animator;
import android.view.animation.Animation;

/**
 * A listener for both view animations and property animators whose callbacks do nothing, so that
 * a caller overrides only the end it waits for.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener, Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * There are two onAnimationEnd overloads, one for view animations and one for animators; a
     * subclass overrides the one for the kind it listens to.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
