/*
 * Lays out a fixed grid from an ItemAdapter. The setters only store values; setAdapter links the
 * adapter and calls rebuild, which reads them all, so sizes, margins, highlight padding and focus
 * scale must be set before it. rebuild creates the children with their top margins. onMeasure
 * fills in left margins that centre the columns, onLayout re-runs the focus listener for an item
 * focused too early, and dispatchDraw paints the shadows under the items. notifyDataChanged on the
 * adapter repeats rebuild.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.tvgame.R;

/**
 * A fixed grid of rows x columns items of one size, built from an ItemAdapter. Child i is the
 * adapter's item i, placed row by row. The focused item is scaled and framed by the highlight
 * (MetroRelativeLayout), and every item stands on the shadow drawable.
 */
public class MetroLayout extends MetroRelativeLayout {

    public static abstract class ItemAdapter {

        /**
         * Set by setAdapter and cleared when another adapter replaces this one; while it is null,
         * notifyDataChanged does nothing.
         */
        private MetroLayout layout;

        public abstract int getItemCount();

        /**
         * rebuild always passes null as convertView, so every item view is new.
         */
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
    private float focusScale = 1f;
    private int highlightTop = 0;
    private Drawable shadow;
    private final Rect shadowPadding = new Rect();
    private OnItemListener listener;
    private ItemAdapter adapter;
    /** The items, children 0 to count - 1; the focus views follow them. */
    private int count = 0;

    public MetroLayout(Context context) {
        super(context);
        // Its padding is room for the enlarged item, drawn over.
        setClipToPadding(false);
    }

    public void setHighlightDrawable(int resId) {
        setFocusDrawableRes(resId);
    }

    public void setHighlightPadding(int left, int top, int right, int bottom) {
        // Only the top inset is kept here, for the vertical room computed in rebuild.
        highlightTop = top;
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
        // The mode is read at this call, so setFocusMode must come first; otherwise the superclass
        // is also given a scale of 1.
        focusScale = focusMode == 1 ? scale : 1f;
        super.setFocusScale(focusScale);
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        // The padding is read once here and widens each shadow's bounds in dispatchDraw.
        shadow.getPadding(shadowPadding);
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ItemAdapter adapter) {
        // The old adapter is unlinked so that its notifyDataChanged no longer rebuilds this
        // layout.
        if (this.adapter != null && this.adapter != adapter) {
            this.adapter.layout = null;
        }
        this.adapter = adapter;
        adapter.layout = this;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        // Room around the grid for the enlarged item and its highlight.
        int room = highlightTop + (int) (itemHeight * (focusScale - 1f) / 2);
        setPadding(0, room, 0, room);
        // A short last page keeps the rows where a full one has them.
        setMinimumHeight(rows * (itemHeight + itemMargin) - itemMargin + 2 * room);
        // Items beyond the grid are dropped. With 3 x 4 cells and 15 items, 12 are built.
        count = Math.min(adapter.getItemCount(), rows * columns);
        for (int i = 0; i < count; i++) {
            // Each listener captures its own final copy of the index.
            final int position = i;
            View item = adapter.createItemView(position, null, this);
            LayoutParams lp = new LayoutParams(itemWidth, itemHeight);
            // The row is i / columns. Example: with 4 columns, item 5 sits in row 1, at top margin
            // 220 when itemHeight is 200 and itemMargin is 20.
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

    /**
     * The columns stand in the middle of the width given, those of a short last page too.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The grid spans columns * (itemWidth + itemMargin) - itemMargin. Example: width 1000, 4
        // columns of 200 and margin 20 give a span of 860 and a left edge of (1000 - 860) / 2 =
        // 70. The edge is 0 when the grid is wider than the space.
        int left = Math.max(0, (MeasureSpec.getSize(widthMeasureSpec)
                - columns * (itemWidth + itemMargin) + itemMargin) / 2);
        // Margins are set before super.onMeasure so that the superclass measures and places the
        // items with them. Column i % columns adds one item step per column.
        for (int i = 0; i < count; i++) {
            ((LayoutParams) getChildAt(i).getLayoutParams()).leftMargin = left + (i % columns) * (itemWidth + itemMargin);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // An item that took focus before its first layout gets its highlight now.
        View focused = getFocusedChild();
        // Every child that rebuild makes has a focus listener, which this call relies on. A
        // focused child whose tag_for_bind_selected tag is not Boolean.TRUE gets the listener run
        // again as if focus had just arrived.
        if (focused != null && !Boolean.TRUE.equals(focused.getTag(R.id.tag_for_bind_selected))) {
            focused.getOnFocusChangeListener().onFocusChange(focused, true);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (shadow != null) {
            // Only children 0 to count - 1 get a shadow. The shadows are drawn before
            // super.dispatchDraw, so the items paint over them, and each shadow extends past its
            // item by the drawable's padding.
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
