package com.bravator.sdk.protocol;

import android.os.Handler;

/* Hands download tasks to the WorkerThread (its DownloadHandler fetches them over HTTP). */
public final class DownloadManager {
	private static DownloadManager instance;
	private AdProtocol protocol;

	private DownloadManager(AdProtocol protocol) {
		this.protocol = protocol;
		WorkerThread.getInstance();
	}

	public static DownloadManager getInstance(AdProtocol protocol) {
		if (instance == null) {
			instance = new DownloadManager(protocol);
		}
		return instance;
	}

	public final void enqueue(DownloadTask task) {
		task.protocol = this.protocol;
		Handler handler = WorkerThread.getHandler();
		handler.sendMessage(handler.obtainMessage(0, new ResourceRef(task, task.url)));
	}
}
