package com.cyrevan.adsdk;

import com.cyrevan.sdk.AdLoader;

import java.net.URL;
import java.net.URLConnection;

public final class UrlPingTask implements Runnable {
	private AdLoader adLoader;
	private URL url;

	public UrlPingTask(AdLoader adLoader, URL url) {
		this.adLoader = adLoader;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			URLConnection connection = url.openConnection();
			connection.setReadTimeout(3000);
			connection.setConnectTimeout(3000);
			connection.connect();
			connection.getInputStream().close();
		} catch (Exception exception) {
		}
	}
}
