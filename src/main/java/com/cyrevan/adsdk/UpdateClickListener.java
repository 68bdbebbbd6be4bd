package com.cyrevan.adsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cyrevan.sdk.AdActivity;

public final class UpdateClickListener implements DialogInterface.OnClickListener {
	private AdActivity activity;
	private AlertDialog dialog;

	public UpdateClickListener(AdActivity adActivity, AlertDialog alertDialog) {
		activity = adActivity;
		dialog = alertDialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
		// no ad behind an update (cid 0, id 0): the file is only downloaded and installed
		AdActivity.requestDownload(activity, "update", "新版本", Constants.updateUrl, 0, 0, 0, 0);
		activity.finish();
	}
}
