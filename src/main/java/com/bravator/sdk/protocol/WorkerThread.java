package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Looper;

public final class WorkerThread extends Thread {
	private static WorkerThread instance;
	private Handler handler = null;

	public static WorkerThread getInstance() {
		if (instance == null) {
			instance = new WorkerThread();
			instance.start();
		}
		return instance;
	}

	public static Handler getHandler() {
		WorkerThread thread = WorkerThread.getInstance();
		if (thread.handler == null) {
			thread.ensureHandler();
		}
		return thread.handler;
	}

	private void ensureHandler() {
		if (handler == null) {
			handler = new DownloadHandler(this);
		}
	}

	@Override
	public final void run() {
		Looper.prepare();
		this.ensureHandler();
		Looper.loop();
	}
}
