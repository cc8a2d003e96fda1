/*
 * Runnable posted by ImageLoadTask that sets the loaded bitmap on a plain ImageView from the UI
 * thread.
 */
package com.baidu.android.themeanimation.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageViewTask implements Runnable {

	final ImageLoadTask task;
	final ImageView imageView;
	final Bitmap bitmap;

	ImageViewTask(ImageLoadTask task, final ImageView imageView, final Bitmap bitmap) {
		this.task = task;
		this.imageView = imageView;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		imageView.setImageBitmap(bitmap);
	}
}
