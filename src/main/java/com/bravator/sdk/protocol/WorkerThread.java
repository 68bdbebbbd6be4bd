/*
 * Lazily started singleton looper thread that owns a DownloadHandler.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Looper;

import com.bravator.sdk.protocol.cmd.ErrorLogger;

public final class WorkerThread extends Thread {
	private static WorkerThread instance;
	private Handler handler = null;

	/**
	 * synchronized, so concurrent first calls create and start only one thread.
	 */
	public static synchronized WorkerThread getInstance() {
		if (instance == null) {
			instance = new WorkerThread();
			instance.start();
		}
		return instance;
	}

	public static Handler getHandler() {
		WorkerThread thread = WorkerThread.getInstance();
		synchronized (thread) {
			// The loop guards against spurious wakeups; an interrupt is logged and the wait
			// continues.
			while (thread.handler == null) {
				try {
					thread.wait();
				} catch (InterruptedException e) {
					ErrorLogger.log(e);
				}
			}
		}
		return thread.handler;
	}

	// run() makes the handler on this thread's looper; getHandler waits for it
	private synchronized void ensureHandler() {
		if (handler == null) {
			handler = new DownloadHandler(this);
		}
		// Wakes every caller blocked in getHandler.
		notifyAll();
	}

	@Override
	public final void run() {
		Looper.prepare();
		this.ensureHandler();
		Looper.loop();
	}
}
