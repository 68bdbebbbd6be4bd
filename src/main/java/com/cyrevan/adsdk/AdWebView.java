package com.cyrevan.adsdk;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class AdWebView extends WebView {
	public AdWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		// keep the links the page opens inside the view
		setWebViewClient(new WebViewClient());
	}
}
