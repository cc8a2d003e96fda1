package com.baidu.avatar.util;

import android.view.KeyEvent;

public class KeyInjector {
	private static KeyInjector instance = null;
	boolean quit;

	KeyEventQueue queue;
	private Thread thread;

	/**
	 * The worker thread starts in the constructor, so the first getInstance call creates it.
	 */
	private KeyInjector() {
		queue = new KeyEventQueue();
		quit = false;
		thread = new Thread(new KeyInjectorTask(this));
		thread.start();
	}

	public static KeyInjector getInstance() {
		if (instance == null) {
			synchronized (KeyInjector.class) {
				if (instance == null) {
					instance = new KeyInjector();
				}
			}
		}
		return instance;
	}

	/**
	 * signaled is set before notify. If the wake-up comes before the worker waits, awaitSignal
	 * still sees the flag and returns.
	 */
	public synchronized void enqueue(KeyEvent e) {
		KeyEventQueue q = this.queue;
		synchronized (q.queueLock) {
			q.queue.add(e);
			q.signaled = true;
		}
		// wake up the injector thread
		synchronized (q.notifyLock) {
			q.notifyLock.notify();
		}
	}
}
