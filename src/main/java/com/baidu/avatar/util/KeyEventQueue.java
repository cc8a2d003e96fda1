package com.baidu.avatar.util;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class KeyEventQueue {
	Queue queue;

	Object notifyLock, queueLock;

	boolean signaled;

	public KeyEventQueue() {
		queue = new ConcurrentLinkedQueue();
		notifyLock = new Object();
		queueLock = new Object();
		signaled = false;
	}

	public final boolean isEmpty() {
		synchronized (queueLock) {
			return queue.isEmpty();
		}
	}

	public final Object next() {
		synchronized (queueLock) {
			return queue.poll();
		}
	}

	/**
	 * Blocks until enqueue sets signaled, then clears it, ignoring interrupts. An event added
	 * after the isEmpty check is still picked up because the flag stays set.
	 */
	public final void awaitSignal() {
		synchronized (notifyLock) {
			while (!signaled) {
				try {
					notifyLock.wait();
				} catch (InterruptedException e) {
				}
			}
			signaled = false;
		}
	}
}
