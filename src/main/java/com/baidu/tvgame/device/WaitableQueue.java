package com.baidu.tvgame.device;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A consumer blocks in await until offer or signal; signal uses notify, so one waiting thread
 * wakes per call.
 */
public class WaitableQueue<E> {
	/* 存储事件的队列 */
	private Queue<E> queue = new ConcurrentLinkedQueue<E>();

	// 阻塞锁
	private Object signalLock = new Object();
	private Object queueLock = new Object();
	private boolean signaled = false;

	public boolean isEmpty() {
		synchronized (queueLock) {
			return queue.isEmpty();
		}
	}

	public void offer(E element) {
		synchronized (queueLock) {
			queue.add(element);
			// Setting the flag at offer time means an offer made before await is not lost: await
			// sees it and returns at once.
			signaled = true;
		}
		this.signal();
	}

	public E poll() {
		synchronized (queueLock) {
			return queue.poll();
		}
	}

	/**
	 * wait() causes current thread wait until another thread invokes the
	 * java.lang.Object.notify() method or the java.lang.Object.notifyAll()
	 * method for this object. But this object's signal can happen before wait()
	 * which often happens. What makes things even worse is that spurious
	 * wake-ups happen often. A spurious wake up is when your thread is awaken
	 * even when no other thread calls notify() or notifyAll().
	 * 
	 * So in order to keep your awaken thread really waiting for a signal, it is
	 * common to create a loop which checks a condition variable while waiting.
	 * Keep checking the variable before calling wait() and inside a loop after
	 * calling wait
	 */
	public void await() {
		synchronized (signalLock) {
			while (!signaled) {
				try {
					// An interrupt is swallowed and waiting resumes; only the flag ends the wait.
					signalLock.wait();
				} catch (InterruptedException e) {
				}
			}
			// Resetting consumes the signal; several offers before one await collapse into one
			// wake-up, so callers must drain with isEmpty and poll.
			signaled = false;
		}
	}

	public void signal() {
		synchronized (signalLock) {
			signaled = true;
			signalLock.notify();
		}
	}
}
