/*
 * Shows fullText cut to the view's measured width with a trailing ellipsis, recomputed after every
 * measure and on each setFullText call.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class SingleLineTextView extends TextView {

    /**
     * While this is empty, text set through setText shows unchanged.
     */
    private String fullText = "";

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleLineTextView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // A width of 0, as before the first measure, skips ellipsizing.
        if (width > 0 && !TextUtils.isEmpty(fullText)) {
            ellipsizeToWidth(width);
        }
    }

    public void setFullText(String text) {

        fullText = text;

        // Before the first measure the width is 0, so the text is applied on the next onMeasure.
        int width = getMeasuredWidth();
        if (width > 0 && !TextUtils.isEmpty(fullText)) {
            ellipsizeToWidth(width);
        }
    }

    private void ellipsizeToWidth(int width) {

        // Measured with this view's own paint; text that fits comes back whole.
        setText(TextUtils.ellipsize(fullText, getPaint(), width,
                TextUtils.TruncateAt.END));
    }
}
