/*
 * Base for animation elements that collect keyframes as parsed children and build an Android
 * Animation for a visible element. Children that are BaseKeyFrame are appended to keyFrames in the
 * order they arrive. Subclasses read that list and record start and end times, which they use to
 * set the duration.
 */
package com.baidu.android.themeanimation.element;

import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimationElement extends AbstractElement {

    private long startTime = 0;
    private long endTime = 0;
    /**
     * Stays null until the first keyframe arrives, so readers must check it for null. The list is
     * kept in insertion order and is never sorted.
     */
    protected List<BaseKeyFrame> keyFrames;

    public AnimationElement() {
    }

    
    public final void addKeyFrame(BaseKeyFrame keyFrame) {
        if (keyFrames == null) {
            keyFrames = new ArrayList<BaseKeyFrame>();
        }
        keyFrames.add(keyFrame);
    }
    
    @Override
    public void addChild(AbstractElement child) {
        // Children of any other type are dropped without notice.
        if (child instanceof BaseKeyFrame) {
            this.addKeyFrame((BaseKeyFrame) child);
        }
    }
    
    public abstract Animation createAnimation(VisibleElement parent);

    /**
     * Both setAngle overloads accept an angle attribute and ignore it.
     */
    public void setAngle(String angle) {
    }
    
    public void setAngle(int angle) {
    }
    
    public long getStartTime() {
        return this.startTime;
    }
    
    public long getEndTime() {
        return this.endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Keyframe with a time and an optional position. positionSet becomes true once x or y is
     * given; otherwise both stay 0.
     */
    public static class BaseKeyFrame extends BottomElement {
        private long time;

        private int x;

        private int y;

        private boolean positionSet = false;

        public long getTime() {
            return this.time;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public void setTime(long time) {
            this.time = time;
        }

        /**
         * Long.valueOf throws NumberFormatException for null or non-numeric text. The same holds
         * for the x and y string setters.
         */
        public void setTime(String time) {
            this.setTime(Long.valueOf(time).longValue());
        }

        public void setX(int x) {
            positionSet = true;
            this.x = x;
        }
        
        public void setX(String x) {
            this.setX(Integer.valueOf(x).intValue());
        }

        public void setY(int y) {
            positionSet = true;
            this.y = y;
        }
        public void setY(String y) {
            this.setY(Integer.valueOf(y).intValue());
        }
    }
    
}
