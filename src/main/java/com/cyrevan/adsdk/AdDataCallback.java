package com.cyrevan.adsdk;

public interface AdDataCallback {
	// the text the url answered, null when the fetch failed
	void onData(String data);
}
