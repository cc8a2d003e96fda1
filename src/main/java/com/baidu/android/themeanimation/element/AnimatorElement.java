package com.baidu.android.themeanimation.element;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * Holds property keyframe sets and timing, and builds an ObjectAnimator for a target.
 */
public class AnimatorElement extends AbstractElement {
    private ValueAnimator animator;
    private long duration;
    private int repeatMode = ValueAnimator.RESTART;
    private int repeatCount = ValueAnimator.INFINITE;

    private int holderIndex = 0;
    private int holderCount;
    PropertyValuesHolder[] valuesHolders;
    
    public AnimatorElement() {
        
    }
    
    /**
     * Returns null until addKeyframes has been given keyframes, and keeps the animator so later
     * setters update it directly.
     */
    public Animator createAnimator(Object target) {
        ObjectAnimator objAnimator = null;
        if (valuesHolders != null) {
            objAnimator = ObjectAnimator.ofPropertyValuesHolder(target, valuesHolders);
            // The keyframe fractions are the timing; easing the whole run would shift them.
            objAnimator.setInterpolator(new LinearInterpolator());
            objAnimator.setDuration(duration);
            objAnimator.setRepeatCount(repeatCount);
            objAnimator.setRepeatMode(repeatMode);
            this.animator = objAnimator;
        }
        return objAnimator;
    }
    
    /**
     * Must be set before the first addKeyframes call; only 1 or 2 allocate the holder array.
     */
    public void setHolderCount(int count) {
        holderCount = count;
    }

    @SuppressWarnings("rawtypes")
    public void addKeyframes(String name, ArrayList<Keyframe> keyframes) {
        // A tag without keyframes adds no property.
        if (keyframes.isEmpty()) {
            return;
        }
        // The array is made once on the first call. Any other holderCount leaves it null so the
        // store below throws, and more calls than slots throw ArrayIndexOutOfBoundsException.
        if (valuesHolders == null) {
            if (holderCount == 1) {
                valuesHolders = new PropertyValuesHolder[1];
            } else if (holderCount == 2) {
                valuesHolders = new PropertyValuesHolder[2];
            }
        }
        // This also sets the duration from the set's last fraction, so each call overwrites the
        // duration.
        normalizeFractions(keyframes);
        
        Keyframe[] frames = new Keyframe[keyframes.size()];
        keyframes.toArray(frames);
        valuesHolders[holderIndex] = PropertyValuesHolder.ofKeyframe(name, frames);
        holderIndex++;
    }

    @Override
    public boolean accepts(String name) {
        return false;
    }

    @Override
    public AbstractElement createChild(String name) {
        return null;
    }

    // Durations above 1000000 are clamped and the animation runs only once
    public void setDuration(long duration) {
        // The clamp also resets repeat settings made earlier; a later setRepateCount can set them
        // again.
        if (duration > 1000000) {
            this.duration = 1000000;
            this.repeatMode = ValueAnimator.RESTART;
            this.repeatCount = 0;
        } else {
            this.duration = duration;
        }
        
        if (animator != null) {
            animator.setDuration(this.duration);
        }
    }

    public void setDuration(String duration) {
        this.setDuration(Long.valueOf(duration).longValue());
    }

    public void setInterpolator(String interpolator) {
    }

    public void setInterpolator(int interpolator) {
    }

    public void setRepateCount(int repeatCount) {
        this.repeatCount = repeatCount;
        if (animator != null) {
            animator.setRepeatCount(this.repeatCount);
        }
    }

    public void setRepateCount(String repeatCount) {
        this.setRepateCount(Integer.valueOf(repeatCount).intValue());
    }

    public void setRepeatMode(String repeatMode) {
        this.setRepeatMode(Integer.valueOf(repeatMode).intValue());
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (animator != null) {
            animator.setRepeatMode(this.repeatMode);
        }
    }

    // The last keyframe's fraction holds the total time; scale all fractions into 0..1
    public final void normalizeFractions(ArrayList<Keyframe> keyframes) {
        if (keyframes != null) {
            float endFraction = keyframes.get(keyframes.size() - 1).getFraction();
            // Fractions 0, 250, 1000 give a duration of 1000 and fractions 0, 0.25, 1; the cast
            // drops any part below one.
            setDuration((long) endFraction);
            // An end of 0 keeps the fractions as they are, with duration 0.
            if (endFraction == 0) {
                return;
            }
            
            // Times are shares of the clamped duration, so a step before a held end keeps its
            // length; times past the clamp end the run.
            float end = Math.min(endFraction, 1000000);
            for (int i = 0; i < keyframes.size(); i++) {
                keyframes.get(i).setFraction(Math.min(1, keyframes.get(i).getFraction() / end));
            }
        }
    }
}
