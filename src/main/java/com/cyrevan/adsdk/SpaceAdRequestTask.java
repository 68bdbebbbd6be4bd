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

	public SpaceAdRequestTask(AdLoader adLoader, int i, String s, AdDataCallback adDataCallback) {
		this.adLoader = adLoader;
		cacheIndex = i;
		url = s;
		callback = adDataCallback;
	}

	@Override
	public final void run() {
		String s = null;
		InputStream inputstream = adLoader.openCachedStream(url, cacheIndex);
		if (inputstream != null) {
			try {
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				byte abyte0[] = new byte[4096];
				int i;
				while ((i = inputstream.read(abyte0)) > 0)
					bytearrayoutputstream.write(abyte0, 0, i);
				inputstream.close();
				s = bytearrayoutputstream.toString("UTF-8");
			} catch (IOException ioexception) {
				s = null;
			}
		}
		callback.onData(s);
	}
}
