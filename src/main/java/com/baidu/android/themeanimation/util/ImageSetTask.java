/*
 * Runnable posted by ImageLoadTask that sets the loaded bitmap as an AnimatedElementView's image
 * on the UI thread.
 */
package com.baidu.android.themeanimation.util;

import android.graphics.Bitmap;

import com.baidu.android.themeanimation.element.AnimatedElementView;

class ImageSetTask implements Runnable {

	final ImageLoadTask task;
	final AnimatedElementView view;
	final Bitmap bitmap;

	ImageSetTask(ImageLoadTask task, final AnimatedElementView view, final Bitmap bitmap) {
		this.task = task;
		this.view = view;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		view.setImage(bitmap);
	}
}
