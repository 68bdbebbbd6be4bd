package com.cyrevan.adsdk;

import com.cyrevan.sdk.AdLoader;

import java.io.IOException;
import java.io.InputStream;

// fetches an ad's image into the cache ahead of its showing
public final class RequestTask implements Runnable {
	private AdLoader adLoader;
	private AdData adData;

	public RequestTask(AdLoader adLoader, AdData adData) {
		this.adLoader = adLoader;
		this.adData = adData;
	}

	@Override
	public final void run() {
		InputStream inputstream = adLoader.openCachedStream(adData.imageUrl, 1);
		try {
			if (inputstream != null)
				inputstream.close();
		} catch (IOException ioexception) {
		}
	}
}
