package com.cyrevan.adsdk;

import android.view.View;

import com.cyrevan.sdk.AdActivity;

public final class CloseClickListener implements View.OnClickListener {
	private AdActivity activity;

	public CloseClickListener(AdActivity adActivity) {
		activity = adActivity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
