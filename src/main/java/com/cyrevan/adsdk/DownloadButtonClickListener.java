package com.cyrevan.adsdk;

import android.app.AlertDialog;
import android.view.View;

import com.cyrevan.sdk.AdActivity;

public final class DownloadButtonClickListener implements View.OnClickListener {
	private AdActivity activity;
	private AlertDialog dialog;

	public DownloadButtonClickListener(AdActivity adActivity, AlertDialog alertDialog) {
		activity = adActivity;
		dialog = alertDialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		AdActivity.requestDownload(activity, AdActivity.getType(activity), AdActivity.getName(activity), AdActivity.getUrl(activity),
				AdActivity.getCategoryId(activity), AdActivity.getAdId(activity), Constants.productType, 3);
	}
}
