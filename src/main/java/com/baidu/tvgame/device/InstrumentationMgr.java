/*
 * Injects key events from a single background worker thread. Callers enqueue KeyEvents; the worker
 * drains the WaitableQueue, sending each through Instrumentation.sendKeySync and logging any
 * failure so later events still go out, then blocks in await until the next offer or release
 * signals it. release stops the worker and drops the singleton, so the next getInstance starts a
 * fresh thread and queue.
 */
package com.baidu.tvgame.device;

import android.app.Instrumentation;
import android.view.KeyEvent;

import com.baidu.tvgame.debug.Logger;

/**
 * 模拟手机系统的按键事件
 * 
 */
public class InstrumentationMgr {

	/* 用于在特定的事件响应中退出线程 */
	private boolean quit = false;

	private WaitableQueue<KeyEvent> eventQueue = new WaitableQueue<KeyEvent>();
	private Thread thread = null;
	private static InstrumentationMgr instance = null;

	private InstrumentationMgr() {
		thread = new Thread(new Runnable() {
			public void run() {
				while (!quit) {
					while (!eventQueue.isEmpty()) {
						try {
							Instrumentation inst = new Instrumentation();
							inst.sendKeySync(eventQueue.poll());
						} catch (Exception e) {
							Logger.error("InstrumentationMgr", " sendKeySync error: " + e.toString());
						}
					}
					eventQueue.await();
				}
				eventQueue = null;
			}
		});

		/* 启动工作线程 */
		thread.start();
	}

	public static InstrumentationMgr getInstance() {
		if (instance == null) {
			synchronized (InstrumentationMgr.class) {
				if (instance == null) {
					instance = new InstrumentationMgr();
				}
			}
		}
		return instance;
	}

	public void enqueueKeyEvent(KeyEvent event) {
		eventQueue.offer(event);
	}

	/**
	 * 停止工作线程并清除单例
	 */
	public void release() {
		Logger.logFlow();
		// quit is set before signalling so the woken worker sees it when it rechecks its loop
		// condition and exits instead of waiting again.
		quit = true;
		if (eventQueue != null) {
			eventQueue.signal();
		}
		thread = null;
		instance = null;
		Logger.logExit();
	}
}
