package com.cyrevan.adsdk;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.cyrevan.sdk.AdActivity;

public final class PageLoadRunnable implements Runnable {
	private AdActivity activity;
	private WebView webView;

	public PageLoadRunnable(AdActivity adActivity, WebView view) {
		activity = adActivity;
		webView = view;
	}

	@Override
	public final void run() {
		final String url = AdActivity.getUrl(activity);
		// started on its own thread: a WebView is only touched on the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
	}
}
