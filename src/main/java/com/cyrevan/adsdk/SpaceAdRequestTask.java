package com.cyrevan.adsdk;

import com.cyrevan.sdk.AdLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SpaceAdRequestTask implements Runnable {
	private AdLoader adLoader;
	private int cacheIndex;
	private String url;
	private AdDataCallback callback;

	public SpaceAdRequestTask(AdLoader adLoader, int cacheIndex, String url, AdDataCallback callback) {
		this.adLoader = adLoader;
		this.cacheIndex = cacheIndex;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public final void run() {
		String data = null;
		InputStream inputstream = adLoader.openCachedStream(url, cacheIndex);
		if (inputstream != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte buffer[] = new byte[4096];
				int n;
				while ((n = inputstream.read(buffer)) > 0)
					out.write(buffer, 0, n);
				inputstream.close();
				data = out.toString("UTF-8");
			} catch (IOException e) {
				data = null;
			}
		}
		callback.onData(data);
	}
}
