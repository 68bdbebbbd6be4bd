package com.cyrevan.adsdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyrevan.sdk.AdActivity;

public final class AdWebViewClient extends WebViewClient {
	private RelativeLayout layout;
	private ProgressBar progressBar;

	public AdWebViewClient(AdActivity adActivity, RelativeLayout relativeLayout, ProgressBar bar) {
		layout = relativeLayout;
		progressBar = bar;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		layout.removeView(progressBar);
	}
}
