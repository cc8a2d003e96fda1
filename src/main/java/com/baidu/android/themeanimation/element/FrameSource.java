/*
 * Holds one frame of a frame animation: its source string, its time, and the
 * AnimatorDrawableElement it belongs to; only the time has a setter.
 */
package com.baidu.android.themeanimation.element;

public class FrameSource {

    final AnimatorDrawableElement owner;

    String src;
    int time;

    public FrameSource(AnimatorDrawableElement owner, String src, int time) {
        this.owner = owner;
        this.src = src;
        this.time = time;
    }


    public String getSrc() {
        return src;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
