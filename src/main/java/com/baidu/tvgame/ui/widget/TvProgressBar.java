/*
 * Image view that passes its own visibility on to its drawable, so a drawable that animates while
 * visible, such as an AnimationDrawable, stops when the view is hidden.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

 public class TvProgressBar extends ImageView {
 
 	public TvProgressBar(Context context) {
 		super(context);
 	}
 
 	public TvProgressBar(Context context, AttributeSet attrs) {
 		super(context, attrs);
 	}
 
 	public TvProgressBar(Context context, AttributeSet attrs, int defStyle) {
 		super(context, attrs, defStyle);
 	}
 
 	@Override
 	public void setVisibility(int visibility) {
 		// Restart is true, so the drawable begins again when shown; getDrawable() must not return
 		// null when visibility changes.
 		getDrawable().setVisible(visibility == View.VISIBLE, true);
 		super.setVisibility(visibility);
 	}
 
 }
