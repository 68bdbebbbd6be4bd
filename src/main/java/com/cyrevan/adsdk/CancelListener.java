package com.cyrevan.adsdk;

import android.content.DialogInterface;

import com.cyrevan.sdk.AdActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {
	private AdActivity activity;

	public CancelListener(AdActivity adActivity) {
		activity = adActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		activity.finish();
	}
}
