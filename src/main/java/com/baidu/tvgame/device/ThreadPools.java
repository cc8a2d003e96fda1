/*
 * Lazily creates and hands out two process-wide shared resources: one Volley request queue bound
 * to the application context and one scheduled executor with five core threads. Each is built
 * under its own lock with a double check, so concurrent first callers get the same object.
 */
package com.baidu.tvgame.device;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.tvgame.TVGameApplication;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

	private static ScheduledThreadPoolExecutor scheduledExecutor = null;
	private static Object executorLock = new Object();

	private static RequestQueue requestQueue = null;
	private static Object queueLock = new Object();

	private static Object sharedLock = new Object();

	public static RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			synchronized (queueLock) {
				if (requestQueue == null) {
					requestQueue = Volley
							.newRequestQueue(TVGameApplication.getApplication());
				}
			}
		}
		return requestQueue;
	}

	public static ScheduledThreadPoolExecutor getScheduledExecutor() {
		if (scheduledExecutor == null) {
			synchronized (executorLock) {
				if (scheduledExecutor == null) {
					// ScheduledThreadPoolExecutor keeps its pool at these five core threads, so
					// extra tasks wait in its queue rather than adding threads.
					scheduledExecutor = new ScheduledThreadPoolExecutor(5,
							new PoolThreadFactory());
				}
			}
		}
		return scheduledExecutor;
	}

	/**
	 * Names threads pool-N-thread-M, where N counts factories created in the process and M counts
	 * threads from this factory, e.g. the third thread of the first factory is pool-1-thread-3.
	 */
	static class PoolThreadFactory implements ThreadFactory {
		private static final AtomicInteger poolNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;

		PoolThreadFactory() {
			SecurityManager s = System.getSecurityManager();
			// Threads join the security manager's group when one is installed, else the creating
			// thread's group.
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
					.getThreadGroup();
			namePrefix = "pool-" + poolNumber.getAndIncrement() + "-thread-";
		}

		public Thread newThread(Runnable r) {
			// A stack size of 0 leaves the VM default.
			Thread t = new Thread(group, r,
					namePrefix + threadNumber.getAndIncrement(), 0);
			// Threads are forced to be non-daemon and set to the minimum priority, 1, so pooled
			// work runs below normal-priority threads.
			if (t.isDaemon()) {
				t.setDaemon(false);
			}
			/**
			 * 1:最低优先级 5:普通
			 */
			t.setPriority(Thread.MIN_PRIORITY);
			return t;
		}
	}

}
