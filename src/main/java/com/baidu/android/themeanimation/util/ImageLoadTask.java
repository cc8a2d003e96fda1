/*
 * Background task that fetches a bitmap by key from ThemeConfig and posts it to the target view's
 * UI thread. An AnimatedElementView receives it as its image or its mask, depending on the mode
 * flag, and a plain ImageView receives it through setImageBitmap. A null bitmap or any other
 * target type does nothing, and priority sets the order TaskPriorityComparator gives.
 */
package com.baidu.android.themeanimation.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.baidu.android.themeanimation.element.AnimatedElementView;

class ImageLoadTask implements Runnable {

	final ThemeConfig owner;

	private String key;
	private Object target;
	private boolean isMask;
	private int priority;
	/**
	 * imageMode
	 *     false: set image;   
	 *     true: set mask.
	 */
	public ImageLoadTask(final ThemeConfig owner, final String key, final Object target, final boolean imageMode) {
		// Tasks built without a priority get priority 1.
		this(owner, key, target, imageMode, 1);
	}

	public ImageLoadTask(final ThemeConfig owner, final String key, final Object target, final boolean imageMode, final int priority) {
		this.owner = owner;
		this.key = key;
		this.target = target;
		this.isMask = imageMode;
		this.priority = priority;
	}
	
	public int getPriority() {
		return this.priority;
	}
	
	@Override
	public void run() {
		final Bitmap bitmap = owner.getBitmap(key);
		if (bitmap != null) {
			if (target instanceof AnimatedElementView) {
				final AnimatedElementView imageView = (AnimatedElementView) target;
				if (isMask) {
					// post hands the update to the view's UI thread, because views must only be
					// changed there, not from this worker.
					imageView.post(new MaskUpdateTask(this, imageView, bitmap));
				} else {
					imageView.post(new ImageSetTask(this, imageView, bitmap));
				}
			} else if ((target instanceof ImageView)) {
				ImageView imageView = (ImageView) target;
				imageView.post(new ImageViewTask(this, imageView, bitmap));
			}
		}
	}
}
