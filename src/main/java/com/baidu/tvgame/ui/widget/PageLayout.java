/*
 * Draws the focused child last, above its siblings. Whenever a layout pass reports a change, every
 * child gets a focus listener that chains to its earlier one and records or clears focusedIndex,
 * which getChildDrawingOrder reads.
 */
package com.baidu.tvgame.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PageLayout extends RelativeLayout {

    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public PageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Index of the focused child, or -1 when none.
     */
    private int focusedIndex = -1;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only passes with changed bounds install listeners; each such pass wraps whatever
        // listener the child has at that moment, including one set here before.
        if (changed) {

            // 增加Focus监听
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                final OnFocusChangeListener previous = child
                        .getOnFocusChangeListener();
                child.setOnFocusChangeListener(new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (previous != null) {
                            previous.onFocusChange(v, hasFocus);
                        }

                        if (hasFocus) {

                            focusedIndex = findChildIndex(v);

                        } else if (focusedIndex == findChildIndex(v)) {

                            // Cleared only if the child losing focus is still the recorded one, so
                            // a focus gain recorded first is kept.
                            focusedIndex = -1;
                        }
                    }
                });
            }
        }
    }

    /**
     * Linear scan by identity; -1 when the view is not a direct child.
     */
    private int findChildIndex(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            if (view == getChildAt(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (focusedIndex != -1) {

            // Swaps the last slot with the focused one, e.g. 4 children with child 1 focused draw
            // as 0, 3, 2, 1.
            if (i == childCount - 1) {

                i = focusedIndex;

            } else if (i == focusedIndex) {

                i = childCount - 1;
            }
        }
        return i;
    }
}
