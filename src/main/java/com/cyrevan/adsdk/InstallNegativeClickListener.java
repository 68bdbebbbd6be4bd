package com.cyrevan.adsdk;

import android.content.DialogInterface;

import com.cyrevan.sdk.AdActivity;

public final class InstallNegativeClickListener implements DialogInterface.OnClickListener {
	private AdActivity activity;

	public InstallNegativeClickListener(AdActivity adActivity) {
		activity = adActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
