package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/* WorkerThread's handler: fetches a ResourceRef's url and gives the bytes to its callback. */
final class DownloadHandler extends Handler {

	DownloadHandler(WorkerThread thread) {
		super();
	}

	@Override
	public final void handleMessage(Message m) {
		ResourceRef ref = (ResourceRef) m.obj;
		try {
			InputStream in = new URL(ref.url).openStream();
			byte[] data = in.readAllBytes();
			in.close();
			ref.resource.onDownloaded(data);
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
	}
}
