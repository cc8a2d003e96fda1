/*
 * Makes a TextView report itself focused at all times, so marquee scrolling, which TextView runs
 * for focused views, keeps going without real focus.
 */
package com.baidu.tvgame.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 始终报告已获得焦点，使跑马灯一直滚动
	@Override
	public boolean isFocused() {
		return true;
	}
}
