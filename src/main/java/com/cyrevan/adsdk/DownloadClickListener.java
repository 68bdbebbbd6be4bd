package com.cyrevan.adsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cyrevan.sdk.AdActivity;

public final class DownloadClickListener implements DialogInterface.OnClickListener {
	private AdActivity activity;
	private AlertDialog dialog;

	public DownloadClickListener(AdActivity adActivity, AlertDialog alertDialog) {
		activity = adActivity;
		dialog = alertDialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
		AdActivity.requestDownload(activity, AdActivity.getType(activity), AdActivity.getName(activity), AdActivity.getUrl(activity),
				AdActivity.getCategoryId(activity), AdActivity.getAdId(activity), Constants.productType, 3);
	}
}
