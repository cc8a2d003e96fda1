package com.baidu.avatar.util;

import android.app.Instrumentation;
import android.view.KeyEvent;

import com.baidu.avatar.log.Logger;

final class KeyInjectorTask implements Runnable {
	final KeyInjector dispatcher;

	KeyInjectorTask(KeyInjector kid) {
		dispatcher = kid;
	}

	/**
	 * Drains the queue, then waits for the next signal. A failing event is logged and dropped.
	 * sendKeySync blocks, so it runs on this thread.
	 */
	public final void run() {
		while (!dispatcher.quit) {
			while (!dispatcher.queue.isEmpty()) {
				try {
					Instrumentation instrumentation = new Instrumentation();
					instrumentation
							.sendKeySync((KeyEvent) dispatcher.queue.next());
				} catch (Exception e) {
					Logger.error("InstrumentationMgr", " sendKeySync error: "
							+ e.toString());
				}
			}
			dispatcher.queue.awaitSignal();
		}
		dispatcher.queue = null;
	}
}
