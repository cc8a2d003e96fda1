/*
 * Runnable that loads ThemeConfig's delayed resource into the owner's field, then sends message
 * 520 to the handler after 300 ms. If loading throws, including out-of-memory, the error is
 * printed and no message is sent.
 */
package com.baidu.android.themeanimation.util;

import android.os.Handler;

class DelayedLoadTask implements Runnable {

	final ThemeConfig owner;
	String cacheKey;
	Handler handler;

	public DelayedLoadTask(final ThemeConfig owner, String key, Handler handler) {
		this.owner = owner;
		this.cacheKey = key;
		this.handler = handler;
	}

	void loadAndNotify() {
		try {
			this.owner.delayedResource = this.owner.loadDelayedResource();
			handler.sendMessageDelayed(handler.obtainMessage(520), 300L);
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		loadAndNotify();
	}

}
