package com.cyrevan.adsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cyrevan.sdk.AdActivity;

public final class OkClickListener implements DialogInterface.OnClickListener {
	private AdActivity activity;
	private AlertDialog dialog;

	public OkClickListener(AdActivity adActivity, AlertDialog alertDialog) {
		activity = adActivity;
		dialog = alertDialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
