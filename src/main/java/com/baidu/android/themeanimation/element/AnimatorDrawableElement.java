/*
 * Collects image frames with times and builds a frame-by-frame drawable for a view. addFrame
 * records source paths and times. createDrawable turns absolute times into per-frame durations
 * when the time type is 1, loads each bitmap through ThemeConfig, and adds it to a new
 * FrameCallbackDrawable that it keeps in the animation field. start, stop, getState and
 * setAnimatorListener act on that kept drawable and do nothing before createDrawable has run.
 */
package com.baidu.android.themeanimation.element;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.baidu.android.themeanimation.util.ThemeConfig;
import com.baidu.android.themeanimation.view.AnimListener;

import java.util.ArrayList;

public class AnimatorDrawableElement extends AbstractElement {
    /**
     * Counts addFrame calls; nothing in this class reads it.
     */
    private int frameCount = 0;
    private FrameCallbackDrawable animation;
    private boolean oneShot = false;
    private ArrayList<FrameSource> frames;
    /**
     * 1 means the frame times are absolute; any other value leaves them as given.
     */
    private int timeType = 1;
    
    public AnimatorDrawableElement() {
        
    }
    
    public FrameCallbackDrawable getAnimation() {
        return animation;
    }
    
    /**
     * Returns null if no frame was ever added. Each call replaces the kept drawable.
     */
    public FrameCallbackDrawable createDrawable(View parent) {
        FrameCallbackDrawable retAnimationDrawable = null;
        if (frames != null) {
            animation = new FrameCallbackDrawable(this);
            // Times are rewritten in place, so this has to run before the loop reads getTime. A
            // second createDrawable call converts the already converted times again.
            normalizeFrameTimes(frames);
            Resources res = parent.getContext().getResources();
            for (int j = 0; j < frames.size(); j++) {
                Bitmap img = ThemeConfig.getInstance().loadBitmap(frames.get(j).getSrc());
                BitmapDrawable drawable = new BitmapDrawable(res, img);
                animation.addFrame(drawable, frames.get(j).getTime());
            }
            animation.setOneShot(oneShot);
            
            retAnimationDrawable = animation;
        }

        return retAnimationDrawable;
    }

    public void addFrame(String src, int duration) {
        if (frames == null) {
            frames = new ArrayList<FrameSource>();
        }
        frames.add(new FrameSource(this, src, duration));
        frameCount++;
    }

    @Override
    public boolean accepts(String name) {
        return false;
    }

    @Override
    public AbstractElement createChild(String name) {
        return null;
    }
    
    public void start() {
        if (animation != null) {
            animation.start();
        }
    }
    
    public void stop() {
        if (animation != null) {
            animation.stop();
        }
    }
    
    /**
     * Returns 1 while running and 2 otherwise, including before any drawable exists.
     */
    public int getState() {
        if (animation != null && animation.isRunning()) {
            return 1;
        } else {
            return 2;
        }
    }

    public void setAnimatorListener(AnimListener listener) {
        if (animation != null) {
            animation.setListener(listener);
        }
    }
    
    public void setOneShot(String oneShot) {
        // Any text other than "true", in any case, gives false. A null argument throws
        // NullPointerException.
        if (oneShot.equalsIgnoreCase("true")) {
            this.oneShot = true;
        } else {
            this.oneShot = false;
        }
    }
    
    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }
    
    public void setTimeType(String timeType) {
        this.setTimeType(Integer.valueOf(timeType).intValue());
    }
    
    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }
        
    // With time type 1 the frame times are absolute; turn them into per-frame durations
    public final void normalizeFrameTimes(ArrayList<FrameSource> frames) {
        if (frames != null) {
            int endTime = frames.get(frames.size() - 1).getTime();
            // An end time above 1000000 forces one-shot playback whatever setOneShot gave. This
            // runs inside createDrawable before the flag is copied to the drawable, so it takes
            // effect there.
            if (endTime > 1000000) {
                this.oneShot = true;
            }
            
            if (timeType == 1 && endTime != 0) {
                // Times 0, 100, 300 become 0, 100, 200. An end time of 0 leaves all times as
                // given. Going back from the end, each step still reads its predecessor's time.
                for (int i = frames.size() - 1; i > 0; i--) {
                    frames.get(i).setTime(
                        frames.get(i).getTime() - frames.get(i - 1).getTime());
                }
            }
        }
    }
}
