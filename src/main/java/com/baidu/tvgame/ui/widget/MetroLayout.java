package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A fixed grid of rows x columns items of one size, built from an ItemAdapter. Child i is the
 * adapter's item i, placed row by row. The focused item is scaled and framed by the highlight
 * (MetroRelativeLayout), and every item stands on the shadow drawable.
 */
public class MetroLayout extends MetroRelativeLayout {

    public static abstract class ItemAdapter {

        private MetroLayout layout;

        public abstract int getItemCount();

        public abstract View createItemView(int position, View convertView, ViewGroup parent);

        public void notifyDataChanged() {
            if (layout != null) {
                layout.rebuild();
            }
        }
    }

    public interface OnItemListener {

        void onItemClick(int position, View view, ViewGroup parent);

        void onItemFocusChanged(int position, View view, ViewGroup parent, boolean hasFocus);
    }

    private int rows = 1;
    private int columns = 1;
    private int itemMargin = 0;
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * 1: the focused item is enlarged by the focus scale; otherwise it keeps its size.
     */
    private int focusMode = 1;
    private Drawable shadow;
    private final Rect shadowPadding = new Rect();
    private OnItemListener listener;
    private ItemAdapter adapter;

    public MetroLayout(Context context) {
        super(context);
    }

    public void setHighlightDrawable(int resId) {
        setFocusDrawableRes(resId);
    }

    public void setHighlightPadding(int left, int top, int right, int bottom) {
        setExpandPadding(left, top, right, bottom);
    }

    public void setGridSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public void setItemMargin(int margin) {
        this.itemMargin = margin;
    }

    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    public void setFocusMode(int mode) {
        this.focusMode = mode;
    }

    @Override
    public void setFocusScale(float scale) {
        super.setFocusScale(focusMode == 1 ? scale : 1f);
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        shadow.getPadding(shadowPadding);
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ItemAdapter adapter) {
        if (this.adapter != null && this.adapter != adapter) {
            this.adapter.layout = null;
        }
        this.adapter = adapter;
        adapter.layout = this;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        int count = Math.min(adapter.getItemCount(), rows * columns);
        for (int i = 0; i < count; i++) {
            final int position = i;
            View item = adapter.createItemView(position, null, this);
            LayoutParams lp = new LayoutParams(itemWidth, itemHeight);
            lp.leftMargin = (i % columns) * (itemWidth + itemMargin);
            lp.topMargin = (i / columns) * (itemHeight + itemMargin);
            item.setFocusable(true);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, v, MetroLayout.this);
                    }
                }
            });
            item.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (listener != null) {
                        listener.onItemFocusChanged(position, v, MetroLayout.this, hasFocus);
                    }
                }
            });
            addView(item, lp);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (shadow != null && adapter != null) {
            int count = Math.min(getChildCount(), adapter.getItemCount());
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                shadow.setBounds(child.getLeft() - shadowPadding.left, child.getTop() - shadowPadding.top,
                        child.getRight() + shadowPadding.right, child.getBottom() + shadowPadding.bottom);
                shadow.draw(canvas);
            }
        }
        super.dispatchDraw(canvas);
    }
}
