/*
 * Shows the selected item 1.4 times larger at full opacity and all others at half opacity.
 * getChildStaticTransformation holds those states while items are at rest. When the Gallery
 * handles a left or right key, onKeyDown animates the new item up and the old one down over 600
 * ms. It reports each change to an optional SelectionListener when those animations start.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class SnapshotGallery extends Gallery {

    public SnapshotGallery(Context context) {
        this(context, null);
    }

    public SnapshotGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnapshotGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
        // Matches the 600 ms selection animations.
        setAnimationDuration(600);
    }

    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // While an item animates, no static transformation applies, so the animation alone sets
        // its scale.
        if (child.getAnimation() != null) {
            return false;
        }

        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        if (child.isSelected()) {
            t.setAlpha(1f);
            // Scaled about the centre, e.g. a 200 px wide item draws 280 px wide around x = 100.
            t.getMatrix().setScale(1.4f, 1.4f, child.getWidth() / 2, child.getHeight() / 2);
        } else {
            t.setAlpha(0.5f);
        }
        return true;
    }

    /**
     * Returns a scale-only AnimationSet that keeps its end state; the alpha change is started at
     * once as a separate property animation on the view.
     */
    public Animation createSelectionAnimation(boolean selected, final View v) {
        AnimationSet set = new AnimationSet(true);
        if (selected) {
            ScaleAnimation scale = new ScaleAnimation(1, 1.4f, 1, 1.4f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            v.animate().alpha(1f).setDuration(600).start();
            set.addAnimation(scale);
        } else {
            ScaleAnimation scale = new ScaleAnimation(1.4f, 1, 1.4f, 1,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            v.animate().alpha(0.5f).setDuration(600).start();
            set.addAnimation(scale);
        }
        set.setDuration(600);
        set.setFillAfter(true);
        set.setInterpolator(new DecelerateInterpolator(2f));
        return set;
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Animations run only when the Gallery consumed the key.
        boolean result = super.onKeyDown(keyCode, event);
        if (result) {
            // Only left and right move the target one step; any other key leaves it equal to
            // index, and nothing animates.
            int selected = 0;
            int index = getSelectedItemPosition();
            int first = getFirstVisiblePosition();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    selected = index - 1;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    selected = index + 1;
                    break;
                default:
                    selected = index;
            }

            if (selected != index) {
                // Adapter positions are turned into child indices, e.g. selected 6 with first
                // visible 3 gives child 3; an item not on screen gives null and is skipped.
                final View nextView = getChildAt(selected - first);
                if (nextView != null) {
                    final int position = selected;
                    Animation anim = createSelectionAnimation(true, nextView);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Listeners get adapter positions, reported when each animation
                            // starts.
                            if (listener != null) {
                                listener.onItemSelected(position);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Once cleared, getChildStaticTransformation again sets the item's
                            // scale and alpha.
                            nextView.clearAnimation();
                            nextView.invalidate();
                        }
                    });
                    nextView.startAnimation(anim);

                    final View currentView = getChildAt(index - first);
                    if (currentView != null) {
                        anim = createSelectionAnimation(false, currentView);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                if (listener != null) {
                                    listener.onItemDeselected(index);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                currentView.clearAnimation();
                                // Once the animation is cleared, the static transformation dims
                                // the item to 0.5, so the view's own alpha goes back to 1.
                                currentView.animate().cancel();
                                currentView.setAlpha(1f);
                            }
                        });
                        currentView.startAnimation(anim);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Both methods receive adapter positions.
     */
    public interface SelectionListener {
        void onItemSelected(int index);

        void onItemDeselected(int index);
    }
}
