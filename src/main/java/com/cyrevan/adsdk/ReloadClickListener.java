package com.cyrevan.adsdk;

import android.view.View;

import com.cyrevan.sdk.AdActivity;

public final class ReloadClickListener implements View.OnClickListener {
	private AdActivity activity;

	public ReloadClickListener(AdActivity adActivity) {
		activity = adActivity;
	}

	@Override
	public final void onClick(View view) {
		AdActivity.getWebView(activity).reload();
	}
}
