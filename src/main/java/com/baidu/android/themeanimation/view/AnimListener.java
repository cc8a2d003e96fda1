/*
 * Implemented by callers of startAnimation, which hands the listener to the parser before playback
 * starts.
 */
package com.baidu.android.themeanimation.view;

/**
 * Told when a cover's frame animation starts, wraps around to its first frame, and reaches its
 * last frame.
 */
public interface AnimListener {

    void onAnimationStart();

    void onAnimationRepeat();

    void onAnimationEnd();
}
